/*
 * API-30 outline for overlay window layouts: the window fits no insets, so it spans the status
 * and navigation bars too.
 */
package com.zenravia.aoe.ui;

import android.view.WindowManager;

public final class WindowParamsCompat {

    public static void applyApi30(WindowManager.LayoutParams params) {
        params.setFitInsetsTypes(0);
    }
}
