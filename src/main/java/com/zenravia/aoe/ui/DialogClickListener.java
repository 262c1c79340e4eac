/*
 * Buttons of Gdpr's dialog modes: 0 data declaration OK, 1 accessibility "not now", 2 accessibility
 * "agree" (opens the accessibility settings; onResume closes the dialog once the service is on),
 * 3 notification access cancel, 4 notification access enable (opens the listener settings),
 * 5 permission "not now", 6 rating OK (stores the stars; four or more open the store listing),
 * 7 rating dismiss. Every other button closes the dialog.
 */
package com.zenravia.aoe.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import app.init.SettingsManager;
import prefs.PrefsProvider;

public final class DialogClickListener implements View.OnClickListener {
    public final Gdpr activity;
    public final int kind;

    public DialogClickListener(Gdpr activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    public final void open(Intent intent) {
        try {
            activity.startActivity(intent);
            activity.needsRefresh = true;
        } catch (ActivityNotFoundException ignored) {
        }
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 2:
                open(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                return;
            case 4:
                open(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
                return;
            case 6:
                if (activity.selectedRating < 1) return;
                SettingsManager prefs = PrefsProvider.get(activity);
                com.bumptech.glide.request.target.PrefKeys.putBoolean(prefs, "user_rated", true);
                com.bumptech.glide.request.target.PrefKeys.putInt(prefs, "user_rated_stars", activity.selectedRating);
                if (activity.selectedRating >= 4) {
                    Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
                    try {
                        activity.startActivity(market);
                    } catch (ActivityNotFoundException e) {
                        open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                    }
                }
                activity.finish();
                return;
            default:
                activity.finish();
        }
    }
}
