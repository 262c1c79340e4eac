/*
 * "Disable all" confirmation of Ac: empties "enabledApps_string", reports change code 201 and
 * reloads the list.
 */
package com.zenravia.aoe.ui;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;

import app.init.SettingsManager;

/**
 * Runs on the confirm button of the dialog. The emptied value is committed first, then change code
 * 201 is reported, and only then is loader 0 restarted.
 */
public final class PositiveClickListener implements DialogInterface.OnClickListener {
    public final Ac activity;
    public final int kind;

    public PositiveClickListener(Ac activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SettingsManager settings = SettingsManager.getInstance(activity.getApplicationContext());
        store.PrefsEditor editor = settings.createValues();
        ((ContentValues) editor.values).put("enabledApps_string", "");
        editor.commit();
        settings.setSubSettingsChanged(201);
        // The empty Bundle has no "query", so LoaderCallbacks gives AppsLoader a null query;
        // restartLoader drops the earlier loader with id 0.
        activity.getLoaderManager().restartLoader(0, new Bundle(), new LoaderCallbacks(activity, 0));
    }
}
