/*
 * Control listener for the system-bar animation As starts on API 30+: once control is granted
 * the bars are left hidden.
 */
package com.zenravia.aoe.ui;

import android.view.WindowInsetsAnimationControlListener;
import android.view.WindowInsetsAnimationController;

public final class InsetsAnimationListener implements WindowInsetsAnimationControlListener {

    @Override
    public void onReady(WindowInsetsAnimationController controller, int types) {
        controller.finish(false);
    }

    @Override
    public void onFinished(WindowInsetsAnimationController controller) {
    }

    @Override
    public void onCancelled(WindowInsetsAnimationController controller) {
    }
}
