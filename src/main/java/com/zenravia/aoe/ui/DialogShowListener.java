/*
 * Shows a dialog as a bottom sheet, like SaCat's reset dialog: card background, no padding, at
 * least the screen width, at the bottom, dimmed behind. kind tags the caller (0 As or Ac, 1 Bl,
 * 2 Bu, 4 SaAod); every kind looks the same.
 */
package com.zenravia.aoe.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zenravia.aoe.R;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final Activity activity;
    public final int kind;

    public DialogShowListener(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        Window window = ((Dialog) dialogInterface).getWindow();
        if (window == null) {
            return;
        }
        View decorView = window.getDecorView();
        decorView.setBackground(activity.getDrawable(R.drawable.border_one_card));
        decorView.setPadding(0, 0, 0, 0);
        decorView.setMinimumWidth(activity.getResources().getDisplayMetrics().widthPixels);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
}
