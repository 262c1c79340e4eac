/*
 * The app's own screen-state test that R8 moved into this package (not part of Glide). i tells
 * whether the device is in use, checking only the parts its flags select; j tells whether the
 * screen is on.
 */
package com.bumptech.glide;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.PowerManager;
import android.view.Display;

public final class i_2 {

    /**
     * True when every selected condition holds: unlocked (the keyguard is not locked),
     * interactive (PowerManager), displayOn (display 0 is in STATE_ON) and awake (the screen is
     * on, as j).
     */
    public static boolean i(Context context, boolean unlocked, boolean interactive, boolean displayOn, boolean awake) {
        if (unlocked) {
            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            if (keyguardManager != null && keyguardManager.isKeyguardLocked()) return false;
        }
        if (interactive || awake) {
            if (!j(context)) return false;
        }
        if (displayOn) {
            DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            Display display = displayManager != null ? displayManager.getDisplay(Display.DEFAULT_DISPLAY) : null;
            if (display != null && display.getState() != Display.STATE_ON) return false;
        }
        return true;
    }

    public static boolean j(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager == null || powerManager.isInteractive();
    }
}
