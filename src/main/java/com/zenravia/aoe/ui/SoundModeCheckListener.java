/*
 * Sv's "follow ring mode" box: stores the choice as "<prefix>_follow_ringmode", the key Sv reads
 * back on resume.
 */
package com.zenravia.aoe.ui;

import android.widget.CompoundButton;

import app.init.SettingsManager;

public final class SoundModeCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final Sv sv;

    public SoundModeCheckListener(Sv sv) {
        this.sv = sv;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        store.PrefsEditor editor = SettingsManager.getInstance(sv.getApplicationContext()).createValues();
        editor.putBoolean(sv.prefix + "_follow_ringmode", isChecked);
        editor.commit();
    }
}
