/*
 * Drives AnalogClockView's per-second refresh. Type 0 runs on the scheduled executor thread and
 * only re-posts a type-1 copy to the view's main-thread handler, so view state is touched only on
 * the main thread. Type 1 reads the clock, sets secondAngle and requests a redraw.
 */
package app.clock;

import java.util.Calendar;

public final class ClockTickTask implements Runnable {
    public final int type;
    public final AnalogClockView owner;

    public ClockTickTask(AnalogClockView view, int type) {
        this.type = type;
        this.owner = view;
    }

    @Override
    public final void run() {
        AnalogClockView view = this.owner;
        switch (type) {
            case 0:
                // Runs on the executor thread; the actual update is handed to the main thread
                view.handler.post(new ClockTickTask(view,1));
                break;

            default:
                // Stops work that was queued before detach, because shutdownNow does not remove
                // runnables already posted to the handler.
                if (!view.attached) return;

                Calendar calendar = view.calendar;
                calendar.setTimeInMillis(System.currentTimeMillis());
                int currentMinute = calendar.get(Calendar.MINUTE);

                // 6 degrees per second; for example, 45 s gives 270.
                view.secondAngle = calendar.get(Calendar.SECOND) * 6f;

                // In preview, only the update that first sets hasTime gets past this check; later
                // ticks stop here.
                if (view.hasTime && view.isPreview) return;
                view.hasTime = true;

                // With seconds shown, every tick redraws. Otherwise markCount holds the last
                // minute seen, so a redraw happens only when the minute changes (for example, from
                // 59 to 0).
                if (view.showSeconds) {
                    view.postInvalidateOnAnimation();
                } else if (currentMinute != view.markCount) {
                    view.markCount = currentMinute;
                    view.postInvalidateOnAnimation();
                }
        }
    }
}
