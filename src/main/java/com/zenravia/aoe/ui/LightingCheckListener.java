/*
 * Ac's "on" radio of the default lighting time: checked edits "default_time_on", unchecked
 * "default_time"; the bar and label show the chosen set.
 */
package com.zenravia.aoe.ui;

import android.widget.CompoundButton;

public final class LightingCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Ac activity;

    public LightingCheckListener(int kind, Ac activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.keySuffix = isChecked ? "_on" : "";
        activity.refreshTimeLabel();
    }
}
