/*
 * Positive button of SaWpEdit's reset dialog (mode 2): the wallpaper's own colour is cleared, so
 * its default colour applies again, colour mode is selected and the preview is rebuilt.
 */
package com.zenravia.aoe.ui;

import android.content.DialogInterface;

public final class ResetClickListener implements DialogInterface.OnClickListener {
    public final SaWpEdit activity;
    public final int mode;

    public ResetClickListener(SaWpEdit activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SaWpEdit activity = this.activity;
        activity.prefs.putInt("AwL_color_" + activity.wallpaperName, 0);
        activity.prefs.putInt("color0_or_image1" + activity.wallpaperName, 0);
        activity.color = activity.prefs.getInt("AwL_color_" + activity.wallpaperName + "_default", 0);
        activity.updatePreview();
    }
}
