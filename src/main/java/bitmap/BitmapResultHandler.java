/*
 * Stores a loaded background image in its clock view and then runs the view's RenderTask on the
 * main thread. kind names the view: 19 ClockTextView, 20 FontClockView, 21 OutlineClockView,
 * 22 CurvedClockView, 23 DigitalClockView. After the first delivery, later results (the null that
 * a cleared load reports) are ignored, so a shown image is not dropped.
 */
package bitmap;

import android.graphics.Bitmap;
import android.view.View;

import app.clock.ClockTextView;
import app.clock.CurvedClockView;
import app.clock.DigitalClockView;
import app.clock.FontClockView;
import app.clock.OutlineClockView;
import c5.BitmapResultCallback;
import render.RenderTask;

public final class BitmapResultHandler implements BitmapResultCallback {
    public final Object view;
    public final RenderTask task;
    public final int kind;
    public boolean delivered;

    public BitmapResultHandler(Object view, RenderTask task, int kind, boolean delivered) {
        this.view = view;
        this.task = task;
        this.kind = kind;
        this.delivered = delivered;
    }

    @Override
    public void onBitmapResult(Bitmap bitmap) {
        if (delivered) return;
        delivered = true;
        switch (kind) {
            case 19: ((ClockTextView) view).backgroundBitmap = bitmap; break;
            case 20: ((FontClockView) view).backgroundBitmap = bitmap; break;
            case 21: ((OutlineClockView) view).backgroundBitmap = bitmap; break;
            case 22: ((CurvedClockView) view).background = bitmap; break;
            default: ((DigitalClockView) view).bitmap = bitmap; break;
        }
        ((View) view).post(task);
    }
}
