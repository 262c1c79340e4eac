/*
 * Show listener of the premium dialog (layout premium_dialog) of SaAod (kind 0) and SaTk (kind 1):
 * once shown, its "get premium" button opens SaPur through DialogButtonClickListener and its
 * cancel button closes it.
 */
package com.zenravia.aoe.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.zenravia.aoe.R;

public final class DialogOwnerHolder implements DialogInterface.OnShowListener {
    public final Activity owner;
    public final View view;
    public final int kind;

    public DialogOwnerHolder(Activity owner, View view, int kind) {
        this.owner = owner;
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        view.findViewById(R.id.premium_get).setOnClickListener(new DialogButtonClickListener(this, dialog, kind));
        view.findViewById(R.id.premium_cancel).setOnClickListener(v -> dialog.dismiss());
    }
}
