/*
 * A tap on a notification's text row in Ma: the same as a tap on its icon.
 */
package com.zenravia.aoe.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Makes a tap on the text row act exactly like a tap on the notification's icon.
 */
public final class TextTouchListener implements View.OnTouchListener {
    public final Context context;
    public final Ma ma;
    public final int size;
    public final String key;
    public final ImageView icon;
    public final LinearLayout row;

    public TextTouchListener(Context context, Ma ma, int size, String key, ImageView icon, LinearLayout row) {
        this.context = context;
        this.ma = ma;
        this.size = size;
        this.key = key;
        this.icon = icon;
        this.row = row;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the release opens the notification; down and move events are consumed without
        // action.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Passes the same key as the icon's handler uses, so both taps open the same
            // notification.
            IconTouchListener.openNotification(ma, key);
        }
        // Consuming the down event keeps the rest of the gesture coming here, so ACTION_UP reaches
        // this listener.
        return true;
    }
}
