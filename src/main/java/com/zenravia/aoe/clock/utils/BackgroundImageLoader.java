/*
 * Loads the background image a clock shows behind its time. value is the stored
 * "clockBackgroundImage" setting: "0" means no image, anything else is the image's address. The
 * bitmap is decoded at the clock's size and handed to the callback (null when there is none or the
 * load fails).
 */
package com.zenravia.aoe.clock.utils;

import android.content.Context;
import android.net.Uri;

import c5.BitmapResultCallback;

import com.bumptech.glide.Glide;

public final class BackgroundImageLoader {
    public final Context context;
    public final String value;

    public BackgroundImageLoader(Context context, String value) {
        this.context = context;
        this.value = value;
    }

    public void load(int width, int height, BitmapResultCallback callback) {
        if (value == null || "0".equals(value)) {
            callback.onBitmapResult(null);
            return;
        }
        Glide.with(context).asBitmap().load(Uri.parse(value)).into(new BitmapUtil$2(this, width, height, callback));
    }
}
