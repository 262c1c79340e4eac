/*
 * Touching Ma's fingerprint icon (kind 0) closes the screen, so the finger reaches the
 * lock screen's own sensor.
 */
package com.zenravia.aoe.ui;

import android.view.MotionEvent;
import android.view.View;

public final class FingerprintTouchListener implements View.OnTouchListener {
    public final int kind;
    public final Ma ma;

    public FingerprintTouchListener(int kind, Ma ma) {
        this.kind = kind;
        this.ma = ma;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            ma.lockScreen();
        }
        return false;
    }
}
