package com.zenravia.aoe.clock.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import c5.BitmapResultCallback;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Same contract as the other target, but it reports through onBitmapResult: a loaded bitmap, or
 * null when the load fails or is cleared. Without a callback every result is dropped.
 */
class BitmapUtil$2 extends CustomTarget<Bitmap> {
   final BackgroundImageLoader outer$0;
   final BitmapResultCallback callback;

   public BitmapUtil$2(BackgroundImageLoader utils, int width, int height, BitmapResultCallback callback) {
      super(width, height);
      this.outer$0 = utils;
      this.callback = callback;
   }

   @Override
   public void onLoadCleared(Drawable placeholder) {
      if(this.callback != null) {
         this.callback.onBitmapResult((Bitmap)null);
      }

   }

   @Override
   public void onLoadFailed(Drawable errorDrawable) {
      super.onLoadFailed(errorDrawable);
      if(this.callback != null) {
         this.callback.onBitmapResult((Bitmap)null);
      }

   }

   @Override
   public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
      if(this.callback != null) {
         this.callback.onBitmapResult(bitmap);
      }

   }
}
