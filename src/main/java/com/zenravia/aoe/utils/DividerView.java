package com.zenravia.aoe.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class DividerView extends View {
    private int width;
    private int height;
    private boolean padded;

    /**
     * The first call adds 12 px to every side on top of the current padding. It runs from the
     * constructor and again from onFinishInflate; later calls leave the padding as it is.
     */
    private void initialize(Context context) {
        // Clears the flag so the framework calls draw on this view.
        setWillNotDraw(false);
        if (!padded) {
            padded = true;
            setPadding(getPaddingLeft() + 12, getPaddingTop() + 12, getPaddingRight() + 12,
                    getPaddingBottom() + 12);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    public DividerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initialize(context);
    }

    public DividerView(Context context, AttributeSet attributeSet, int defaultStyle) {
        super(context, attributeSet, defaultStyle);
        initialize(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initialize(getContext());
    }

    /**
     * Keeps the latest laid-out size; the old values are not kept.
     */
    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        this.width = width;
        this.height = height;
    }
}
