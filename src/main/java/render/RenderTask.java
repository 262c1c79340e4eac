/*
 * Redraw step that runs on the main thread once a clock's background image has been stored.
 * kind names the clock: 25 ClockTextView, 26 FontClockView, 27 OutlineClockView,
 * 28 CurvedClockView, 29 DigitalClockView.
 */
package render;

import android.view.View;

public final class RenderTask implements Runnable {
    public final int kind;
    public final Object target;

    public RenderTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        ((View) target).postInvalidateOnAnimation();
    }
}
