/*
 * Waits for SaCat's decor view to be attached, since root window insets exist only then, and runs
 * the one-time cutout and corner measurement once.
 */
package com.zenravia.aoe.ui;

import android.view.View;

public final class DecorAttachListener implements View.OnAttachStateChangeListener {
    public final SaCat activity;

    public DecorAttachListener(SaCat activity) {
        this.activity = activity;
    }

    @Override
    public final void onViewAttachedToWindow(View v) {
        v.removeOnAttachStateChangeListener(this);
        activity.applyDisplayCutoutSettings();
    }

    @Override
    public final void onViewDetachedFromWindow(View v) {
    }
}
