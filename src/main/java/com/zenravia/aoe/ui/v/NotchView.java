/*
 * Eo2's full-screen blank child for sidesMode 6: it fills itself with one solid colour.
 */
package com.zenravia.aoe.ui.v;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public final class NotchView extends View {
    public Paint paint;

    public NotchView(Context context, int color) {
        super(context);
        // A fill paint in the colour given when the view was built.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
    }

    /**
     * Dropping the paint and requesting a redraw makes the next onDraw paint nothing.
     */
    public final void release() {
        paint = null;
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // drawPaint fills the whole clip whatever the view's size; the null check covers draws
        // after release.
        if (paint != null) canvas.drawPaint(paint);
    }
}
