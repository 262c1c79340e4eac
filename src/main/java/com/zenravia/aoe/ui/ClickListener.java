/*
 * Ma's buttons: 0 is the home button, which closes the screen; 1 and 2 are the media
 * previous and next buttons.
 */
package com.zenravia.aoe.ui;

import android.view.View;

public final class ClickListener implements View.OnClickListener {
    public final Ma ma;
    public final int kind;

    public ClickListener(Ma ma, int kind) {
        this.ma = ma;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        if (kind == 0) {
            ma.lockScreen();
        } else if (kind == 1) {
            ma.skipPrevious();
        } else {
            ma.skipNext();
        }
    }
}
