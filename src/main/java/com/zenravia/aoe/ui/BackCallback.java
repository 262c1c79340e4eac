/*
 * SaCat's back handler while the rating panel is shown: back closes the panel instead of leaving
 * the hub. SaCat enables it only while the panel is up.
 */
package com.zenravia.aoe.ui;

import android.view.View;

import androidx.activity.OnBackPressedCallback;

import com.zenravia.aoe.R;

public final class BackCallback extends OnBackPressedCallback {
    public final int kind;
    public final SaCat activity;

    public BackCallback(int kind, SaCat activity) {
        super(false);
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void handleOnBackPressed() {
        activity.findViewById(R.id.ads_dialog_stub).setVisibility(View.GONE);
        setEnabled(false);
    }
}
