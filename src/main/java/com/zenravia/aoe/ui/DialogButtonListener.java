/*
 * Buttons of SaAod's notification-access dialog: kind 0 opens the system's notification listener
 * settings, kind 1 closes the dialog.
 */
package com.zenravia.aoe.ui;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final SaAod activity;
    /**
     * Kind 0 opens the settings and then closes the dialog; any other kind only closes it.
     */
    public final int kind;

    public DialogButtonListener(SaAod activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (kind == 0) {
            try {
                // If no activity handles this action, the exception is swallowed and the dialog is
                // still dismissed below.
                activity.startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
            } catch (ActivityNotFoundException ignored) {
            }
        }
        // This runs for every kind, so the dialog closes whether or not the settings screen
        // opened.
        dialog.dismiss();
    }
}
