/*
 * Seek bar that paints its current progress as plain text at its left edge, on top of the standard
 * track and thumb. The text colour and size come from app resources, and the text baseline sits at
 * the bottom of the view, refreshed whenever the size changes.
 */
package com.zenravia.aoe.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.zenravia.aoe.R;

import androidx.appcompat.widget.AppCompatSeekBar;

public class AOESeekBar extends AppCompatSeekBar {

    public Paint paint;
    public float baselineY;
    public AOESeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupPaint();
    }

    public AOESeekBar(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.seekBarStyle);
        setupPaint();
    }

    public AOESeekBar(Context context) {
        super(context, null, R.attr.seekBarStyle);
        setupPaint();
    }

    public final void setupPaint() {
        paint = new Paint();
        paint.setColor(getContext().getColor(R.color.primary_text));
        float fontSize = getResources().getDimensionPixelSize(R.dimen.sub_list);
        paint.setTextSize(fontSize);
        // Before layout getHeight() is 0, so the baseline is only right once onSizeChanged has
        // run.
        int baseLine = getHeight();
        baselineY = baseLine;
    }


    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // E.g. progress 42 is drawn as "42" starting at x = 0.
        canvas.drawText("" + getProgress(), 0, baselineY, paint);
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        setupPaint();
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        baselineY = getHeight();
    }
}
