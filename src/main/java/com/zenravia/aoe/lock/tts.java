/*
 * Quick-settings tile (added from SaTools): turns the app's lighting on and off. The state is the
 * "isDisabled_boolean" flag in the default preferences, which lock.as re-reads on AS code 10008
 * and Nli on NLI code 10009; the tile is active while the app is enabled.
 */
package com.zenravia.aoe.lock;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import com.zenravia.aoe.R;

import app.init.SettingsManager;

public class tts extends TileService {

    public final boolean isDisabled() {
        return PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("isDisabled_boolean", false);
    }

    public final void updateTile() {
        Tile tile = getQsTile();
        if (tile == null) return;
        boolean disabled = isDisabled();
        tile.setState(disabled ? Tile.STATE_INACTIVE : Tile.STATE_ACTIVE);
        tile.setLabel(getString(R.string.app_name));
        if (android.os.Build.VERSION.SDK_INT >= 29) tile.setSubtitle(getString(disabled ? R.string.tile_off : R.string.tile_on));
        tile.updateTile();
    }

    @Override
    public void onStartListening() {
        super.onStartListening();
        updateTile();
    }

    @Override
    public void onClick() {
        super.onClick();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefs.edit().putBoolean("isDisabled_boolean", !isDisabled()).commit();
        SettingsManager.getInstance(getApplicationContext()).setAsChanged(10008);
        SettingsManager.getInstance(getApplicationContext()).setNliChanged(10009);
        updateTile();
    }
}
