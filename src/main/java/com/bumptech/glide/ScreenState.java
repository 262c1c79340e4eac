/*
 * The app's own screen-state test that R8 moved into this package (not part of Glide). check tells
 * whether the device is in use (awake set) or not in use (awake clear), checking only the parts its
 * flags select; isInteractive tells whether the screen is on.
 */
package com.bumptech.glide;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.PowerManager;
import android.view.Display;

public final class ScreenState {

    /**
     * With awake set, true when every selected condition holds: unlocked (the keyguard is not
     * locked), interactive and awake (the screen is on, as isInteractive) and displayOn (display 0
     * is in STATE_ON). Without it, true when any selected condition fails, as while the screen is
     * off or dozing (Nli.isUserActive, and BroadcastRouter's SCREEN_ON case, which skips a screen-on into doze).
     */
    public static boolean check(Context context, boolean unlocked, boolean interactive, boolean displayOn, boolean awake) {
        if (unlocked) {
            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            if (keyguardManager != null && keyguardManager.isKeyguardLocked()) return !awake;
        }
        if (interactive || awake) {
            if (!isInteractive(context)) return !awake;
        }
        if (displayOn) {
            DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            Display display = displayManager != null ? displayManager.getDisplay(Display.DEFAULT_DISPLAY) : null;
            if (display != null && display.getState() != Display.STATE_ON) return !awake;
        }
        return awake;
    }

    public static boolean isInteractive(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager == null || powerManager.isInteractive();
    }
}
