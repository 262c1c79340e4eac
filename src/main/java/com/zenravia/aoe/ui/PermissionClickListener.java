/*
 * "Enable" of Gdpr's permission mode: asks for READ_PHONE_STATE (permission 0) or
 * POST_NOTIFICATIONS (1). Once asked and refused for good, it opens the app's settings page
 * instead. The ask is remembered in the MMKV store (askedPermissionPHONE / NOTIFICATION).
 */
package com.zenravia.aoe.ui;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import androidx.core.app.ActivityCompat;

public final class PermissionClickListener implements View.OnClickListener {
    public final Gdpr activity;
    public final int permission;

    public PermissionClickListener(Gdpr activity, int permission) {
        this.activity = activity;
        this.permission = permission;
    }

    @Override
    public final void onClick(View v) {
        String name = permission == 1 ? Manifest.permission.POST_NOTIFICATIONS : Manifest.permission.READ_PHONE_STATE;
        boolean asked = permission == 1 ? activity.askedNotificationPermission : activity.askedPhonePermission;
        activity.needsRefresh = true;
        if (asked && !ActivityCompat.shouldShowRequestPermissionRationale(activity, name)) {
            try {
                activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName())));
            } catch (ActivityNotFoundException ignored) {
            }
            return;
        }
        activity.settings.putBoolean(permission == 1 ? "askedPermissionNOTIFICATION" : "askedPermissionPHONE", true);
        ActivityCompat.requestPermissions(activity, new String[]{name}, 1);
    }
}
