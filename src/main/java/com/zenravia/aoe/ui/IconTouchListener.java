/*
 * A tap on a notification icon in Ma: the listener service opens that notification's content
 * (code 10010 with its key) and the screen closes.
 */
package com.zenravia.aoe.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import app.init.SettingsManager;

/**
 * Opens a notification from its icon in Ma when the finger lifts. onTouch passes the stored key to
 * openNotification, which hands a request bundle to the settings manager under code 10010 and then
 * closes Ma.
 */
public final class IconTouchListener implements View.OnTouchListener {
    public final Context context;
    public final Ma ma;
    public final int size;
    public final String key;
    public final ImageView icon;

    public IconTouchListener(Context context, Ma ma, int size, String key, ImageView icon) {
        this.context = context;
        this.ma = ma;
        this.size = size;
        this.key = key;
        this.icon = icon;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            openNotification(ma, key);
        }
        // Returning true for every event claims the whole gesture; without that, later events such
        // as ACTION_UP would not reach this listener.
        return true;
    }

    public static void openNotification(Ma ma, String key) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("notification_intent", true);
        bundle.putString("noti_key", key);
        // The request is handed over before lockScreen closes the screen.
        SettingsManager.getInstance(ma.getApplicationContext()).setNliBundleChanged(10010, bundle);
        ma.lockScreen();
    }
}
