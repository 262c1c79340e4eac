package com.zenravia.aoe.ui.glow;

import android.graphics.Bitmap;

/**
 * Receives the background image loaded for a ReminderController and redraws the frame with it,
 * in the same clear-only mode as the draw that asked for the load. A failed load (null) keeps the
 * background empty.
 */
public final class LoadCallback {
    public final ReminderController engine;
    public final boolean clearOnly;

    public LoadCallback(ReminderController engine, boolean clearOnly) {
        this.engine = engine;
        this.clearOnly = clearOnly;
    }

    public final void onBitmapLoaded(Bitmap bitmap) {
        if (bitmap != null) {
            engine.wallpaperBitmap = bitmap;
            engine.drawFrame(clearOnly);
        }
    }
}
