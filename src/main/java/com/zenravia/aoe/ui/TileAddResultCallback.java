/*
 * Result of SaTools' request to add the quick-settings tile (API 33+): a toast says whether the
 * tile was added or is already there.
 */
package com.zenravia.aoe.ui;

import android.app.StatusBarManager;
import android.widget.Toast;

import java.util.function.Consumer;

public final class TileAddResultCallback implements Consumer<Integer> {
    public final SaTools activity;

    public TileAddResultCallback(SaTools activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(Integer result) {
        if (result == StatusBarManager.TILE_ADD_REQUEST_RESULT_TILE_ADDED || result == StatusBarManager.TILE_ADD_REQUEST_RESULT_TILE_ALREADY_ADDED) {
            activity.runOnUiThread(() -> Toast.makeText(activity, activity.getString(com.zenravia.aoe.R.string.tile_added), Toast.LENGTH_SHORT).show());
        }
    }
}
