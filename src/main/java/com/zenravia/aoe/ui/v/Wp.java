package com.zenravia.aoe.ui.v;

import android.service.wallpaper.WallpaperService;

import com.zenravia.aoe.ui.glow.ReminderController;

/**
 * Live wallpaper that draws the background image and the per-package glow. Each engine is a
 * ReminderController, which gets this service as its context.
 */
public class Wp extends WallpaperService {
    @Override
    public Engine onCreateEngine() {
        return new ReminderController(this);
    }
}
