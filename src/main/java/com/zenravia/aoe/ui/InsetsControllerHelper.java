/*
 * API-30 window-insets calls that R8 outlined out of Ma and As (called only on Android 11 and
 * later): the window's insets controller, the inset types, and the bar behaviour and appearance
 * the two full-screen screens set before they hide the bars.
 */
package com.zenravia.aoe.ui;

import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimationControlListener;
import android.view.WindowInsetsController;
import android.view.animation.Interpolator;

public final class InsetsControllerHelper {

    private InsetsControllerHelper() {}

    public static void prepareWindow(Window window) {
        window.setDecorFitsSystemWindows(false);
    }

    public static WindowInsetsController getInsetsController(Window window) {
        return window.getInsetsController();
    }

    public static void animateInsets(WindowInsetsController controller, int types, Interpolator interpolator, WindowInsetsAnimationControlListener listener) {
        controller.controlWindowInsetsAnimation(types, -1L, interpolator, null, listener);
    }

    public static void setBehaviorTransient(WindowInsetsController controller) {
        controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }

    public static void setAppearanceLight(WindowInsetsController controller) {
        controller.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }

    public static void hideBars(WindowInsetsController controller, int types) {
        controller.hide(types);
    }

    public static void clearAppearance(WindowInsetsController controller) {
        controller.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }

    public static int statusBarsType() {
        return WindowInsets.Type.statusBars();
    }

    public static int navigationBarsType() {
        return WindowInsets.Type.navigationBars();
    }

    public static int captionBarType() {
        return WindowInsets.Type.captionBar();
    }

    public static int imeType() {
        return WindowInsets.Type.ime();
    }
}
