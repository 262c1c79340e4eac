/*
 * API-34 outline of Eo2's overlay window setup: the window does not animate when it moves.
 */
package com.zenravia.aoe.ui.v;

import android.view.WindowManager;

public final class WindowFlagsHelper {

    public static void addPrivateFlags(WindowManager.LayoutParams params) {
        params.setCanPlayMoveAnimation(false);
    }
}
