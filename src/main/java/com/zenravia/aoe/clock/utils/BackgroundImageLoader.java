/*
 * Loads the background image a clock shows behind its time. value is the stored
 * "clockBackgroundImage" setting: "0" means no image, anything else is the image's address. The
 * bitmap is decoded at the clock's size and handed to the callback (null when there is none or the
 * load fails).
 */
package com.zenravia.aoe.clock.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import c5.BitmapCallback;
import c5.BitmapResultCallback;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Decodes a clock's background image at a requested size and reports it through a callback. value
 * is fixed at construction and read only in load.
 */
public final class BackgroundImageLoader {
    public final Context context;
    public final String value;

    public BackgroundImageLoader(Context context, String value) {
        this.context = context;
        this.value = value;
    }

    /**
     * width and height become the Glide target's size, so the bitmap arrives decoded to those
     * pixel dimensions. The callback gets the bitmap on success, and null when there is no image,
     * the load fails or the load is cleared.
     */
    public void load(int width, int height, BitmapResultCallback callback) {
        // Both null and "0" return a null result at once, without touching Glide, so here the
        // callback runs before load returns.
        if (value == null || "0".equals(value)) {
            callback.onBitmapResult(null);
            return;
        }
        // Uri.parse takes value as the image's address. A bad address or a failed decode reaches
        // the callback as onLoadFailed, not as an exception from this call.
        Glide.with(context).asBitmap().load(Uri.parse(value)).into(new BitmapResultTarget(this, width, height, callback));
    }

    /**
     * Reports the same three outcomes as BitmapResultTarget, but through
     * BitmapCallback.onBitmapLoaded.
     */
    static final class BitmapTarget extends CustomTarget<Bitmap> {
        final BackgroundImageLoader loader;
        final BitmapCallback callback;

        public BitmapTarget(BackgroundImageLoader utils, int width, int height, BitmapCallback callback) {
            super(width, height);
            this.loader = utils;
            this.callback = callback;
        }

        /**
         * Glide clears a target when its request is cancelled or its resource is released. Null
         * here tells the receiver to stop using the bitmap it was given earlier.
         */
        @Override
        public void onLoadCleared(Drawable placeholder) {
            if(this.callback != null) {
                this.callback.onBitmapLoaded(null);
            }

        }

        @Override
        public void onLoadFailed(Drawable errorDrawable) {
            super.onLoadFailed(errorDrawable);
            if(this.callback != null) {
                this.callback.onBitmapLoaded(null);
            }

        }

        @Override
        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
            if(this.callback != null) {
                this.callback.onBitmapLoaded(bitmap);
            }

        }
    }

    static final class BitmapResultTarget extends CustomTarget<Bitmap> {
        final BackgroundImageLoader loader;
        final BitmapResultCallback callback;

        public BitmapResultTarget(BackgroundImageLoader utils, int width, int height, BitmapResultCallback callback) {
            super(width, height);
            this.loader = utils;
            this.callback = callback;
        }

        /**
         * Same clear handling as BitmapTarget, reported through onBitmapResult.
         */
        @Override
        public void onLoadCleared(Drawable placeholder) {
            if(this.callback != null) {
                this.callback.onBitmapResult(null);
            }

        }

        @Override
        public void onLoadFailed(Drawable errorDrawable) {
            super.onLoadFailed(errorDrawable);
            if(this.callback != null) {
                this.callback.onBitmapResult(null);
            }

        }

        @Override
        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
            // The null check lets a target be built without a listener; Glide then loads the
            // bitmap but nobody receives it.
            if(this.callback != null) {
                this.callback.onBitmapResult(bitmap);
            }

        }
    }
}
