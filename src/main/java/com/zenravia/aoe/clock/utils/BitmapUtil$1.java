package com.zenravia.aoe.clock.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import c5.BitmapCallback;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Glide target sized to the given width and height that hands the bitmap to an optional callback.
 * Failure and clearing both deliver null, so a callback must treat null as "no bitmap".
 */
class BitmapUtil$1 extends CustomTarget<Bitmap> {
   final BackgroundImageLoader outer$0;
   final BitmapCallback callback;

   public BitmapUtil$1(BackgroundImageLoader utils, int width, int height, BitmapCallback callback) {
      super(width, height);
      this.outer$0 = utils;
      this.callback = callback;
   }

   @Override
   public void onLoadCleared(Drawable placeholder) {
      // Glide calls this when the request is cleared. The callback then gets null, the same as on
      // a failure.
      if(this.callback != null) {
         this.callback.onBitmapLoaded((Bitmap)null);
      }

   }

   @Override
   public void onLoadFailed(Drawable errorDrawable) {
      super.onLoadFailed(errorDrawable);
      if(this.callback != null) {
         this.callback.onBitmapLoaded((Bitmap)null);
      }

   }

   @Override
   public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
      if(this.callback != null) {
         this.callback.onBitmapLoaded(bitmap);
      }

   }
}
