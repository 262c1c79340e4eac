/*
 * Screen-state side of a lock-screen wallpaper, driven by BroadcastRouter kind 1: mode picks how
 * screen off, screen on, dreaming and unlock change the display state (0 and 2 suppress the
 * wallpaper's lighting once the user is back, 1 and 2 apply it on screen off or unlock).
 */
package com.zenravia.aoe.wallpapers;

import android.content.Context;

public abstract class WallpaperScreenController {
    public Context context;
    public int mode;
    public boolean suppressed, dreaming, awaitingUnlock;
    /**
     * Told when the wallpaper is suppressed, before the display state changes.
     */
    public Listener listener;

    public abstract void applyDisplayState(boolean show);

    public interface Listener {
        void notifyListener();
    }
}
