/*
 * Seek bar keeping its own min and max fields, giving the platform a max of max minus min. A
 * caller's change listener is only stored in a field. The listener the platform calls is a
 * SeekListener built around this view, set on attach and removed on detach.
 */
package com.zenravia.aoe.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import c5.SeekListener;

public class NegativeSeekBar extends AOESeekBar {

    public int min = 0;
    public int max = 0;
    public SeekBar.OnSeekBarChangeListener seekBarListener;

    public NegativeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NegativeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NegativeSeekBar(Context context) {
        super(context);
    }


    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        super.setOnSeekBarChangeListener(new SeekListener(NegativeSeekBar.this));
    }

    @Override
    public final void onDetachedFromWindow() {
        super.setOnSeekBarChangeListener(null);
        super.onDetachedFromWindow();
    }

    @Override
    public void setMax(int max) {
        this.max = max;
        // Uses whatever min is set at that moment, so setting min first yields a range of max -
        // min.
        super.setMax(this.max - min);
    }

    @Override
    public void setMin(int min) {
        this.min = min;
        try {
            super.setMin(this.min);
            super.setMax(this.max - this.min);
        } catch (Exception | NoSuchMethodError e) {
            this.min = 0;
        }

    }

    @Override
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener l) {
        this.seekBarListener = l;
    }
}
