/*
 * Ma's media play/pause toggle (kind 2): each change sends play/pause.
 */
package com.zenravia.aoe.ui;

import android.widget.CompoundButton;

public final class ToggleCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Ma ma;

    public ToggleCheckListener(int kind, Ma ma) {
        this.kind = kind;
        this.ma = ma;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // isChecked is not read: a change in either direction sends the same single play/pause
        // toggle to Ma.
        ma.togglePlayPause();
    }
}
