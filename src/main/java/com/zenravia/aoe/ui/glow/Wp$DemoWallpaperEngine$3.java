package com.zenravia.aoe.ui.glow;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Glide target sized to the screen that hands the wallpaper engine's background image to its
 * LoadCallback. Failure and clearing deliver null.
 */
class Wp$DemoWallpaperEngine$3 extends CustomTarget<Bitmap> {
   final ReminderController outer$0;
   final LoadCallback callback;

   public Wp$DemoWallpaperEngine$3(ReminderController engine, int width, int height, LoadCallback callback) {
      super(width, height);
      this.outer$0 = engine;
      this.callback = callback;
   }

   @Override
   public void onLoadCleared(Drawable placeholder) {
      this.callback.onBitmapLoaded((Bitmap)null);
   }

   @Override
   public void onLoadFailed(Drawable errorDrawable) {
      super.onLoadFailed(errorDrawable);
      this.callback.onBitmapLoaded((Bitmap)null);
   }

   @Override
   public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
      this.callback.onBitmapLoaded(bitmap);
   }
}
