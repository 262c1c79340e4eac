/*
 * Fades Ac's expanded header out as the app bar collapses.
 */
package com.zenravia.aoe.ui;

import android.view.View;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

/**
 * Registered on an AppBarLayout. Only expandedLayout is changed here.
 */
public final class ScreenEventListener implements AppBarLayout.OnOffsetChangedListener {
    public final Ac activity;
    public final View expandedLayout;
    public final CollapsingToolbarLayout collapsingToolbarLayout;

    public ScreenEventListener(Ac activity, View expandedLayout, CollapsingToolbarLayout collapsingToolbarLayout) {
        this.activity = activity;
        this.expandedLayout = expandedLayout;
        this.collapsingToolbarLayout = collapsingToolbarLayout;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Alpha falls linearly as the bar collapses: with a range of 300, an offset of -150 gives
        // 0.5 and -300 gives 0. A zero range would divide by zero, so in that case the header
        // stays fully opaque.
        int range = appBarLayout.getTotalScrollRange();
        expandedLayout.setAlpha(range == 0 ? 1f : 1f - Math.abs(verticalOffset) / (float) range);
    }
}
