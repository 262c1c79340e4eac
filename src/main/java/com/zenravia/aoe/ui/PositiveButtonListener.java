/*
 * The "yes" button of SaCat's reset dialog: wipes the app's data, which restores every setting to
 * its default.
 */
package com.zenravia.aoe.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;

public final class PositiveButtonListener implements DialogInterface.OnClickListener {
    public final SaCat activity;
    public final int kind;

    public PositiveButtonListener(SaCat activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).clearApplicationUserData();
    }
}
