/*
 * Button listener of two kinds of panels. Built with a dialog (premium dialog of SaAod and SaTk):
 * opens SaPur and dismisses the dialog; the listener is the dialog's DialogOwnerHolder, and kind
 * picks the owner type: 0 expects SaAod and any other value expects SaTk. Built without one
 * (SaCat's panel, the listener is SaCat): kind 0 is the data declaration's OK, 1 the rating's OK,
 * 2 the rating's "not now"; each closes the panel.
 */
package com.zenravia.aoe.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.zenravia.aoe.R;

import app.init.SettingsManager;
import prefs.PrefsProvider;

public final class DialogButtonClickListener implements View.OnClickListener {
    public final int kind;
    public final DialogInterface.OnShowListener listener;
    public final DialogInterface dialog;

    public DialogButtonClickListener(DialogInterface.OnShowListener listener, DialogInterface dialog, int kind) {
        this.kind = kind;
        this.listener = listener;
        this.dialog = dialog;
    }

    public DialogButtonClickListener(DialogInterface.OnShowListener listener, int kind) {
        this(listener, null, kind);
    }

    @Override
    public final void onClick(View v) {
        if (this.listener instanceof SaCat) {
            onPanelClick((SaCat) this.listener);
            return;
        }
        // Both branches do the same work; they differ only in the owner class the cast expects.
        switch (this.kind) {
            case 0: {
                DialogOwnerHolder holder = (DialogOwnerHolder)this.listener;
                SaAod activity = (SaAod)holder.owner;
                Intent intent = new Intent(activity, SaPur.class);
                activity.startActivity(intent);
                dialog.dismiss();
                break;
            }
            default: {
                DialogOwnerHolder holder = (DialogOwnerHolder)this.listener;
                SaTk activity = (SaTk)holder.owner;
                Intent intent = new Intent(activity, SaPur.class);
                activity.startActivity(intent);
                dialog.dismiss();
            }
        }
    }

    /**
     * A rating (1 to 5 stars) is stored as user_rated / user_rated_stars; 4 stars or more open the
     * store listing. OK without a star keeps the panel up.
     */
    public final void onPanelClick(SaCat activity) {
        if (this.kind == 1) {
            if (activity.ratingValue < 1) return;
            SettingsManager prefs = PrefsProvider.get(activity);
            com.bumptech.glide.request.target.PrefKeys.putBoolean(prefs, "user_rated", true);
            com.bumptech.glide.request.target.PrefKeys.putInt(prefs, "user_rated_stars", activity.ratingValue);
            activity.userRated = true;
            activity.ratedStars = activity.ratingValue;
            if (activity.ratingValue >= 4) activity.openStoreListing(activity.getPackageName());
        }
        activity.findViewById(R.id.ads_dialog_stub).setVisibility(View.GONE);
        if (activity.backCallback != null) activity.backCallback.setEnabled(false);
    }
}
