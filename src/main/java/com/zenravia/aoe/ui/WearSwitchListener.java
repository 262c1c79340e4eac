/*
 * SaWear's wear switch: stores "isWear" in the MMKV store that SaWear reads it from.
 */
package com.zenravia.aoe.ui;

import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

public final class WearSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final SaWear activity;
    public final SwitchCompat view;

    public WearSwitchListener(SaWear activity, SwitchCompat view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.settingsStore.putBoolean("isWear", isChecked);
    }
}
