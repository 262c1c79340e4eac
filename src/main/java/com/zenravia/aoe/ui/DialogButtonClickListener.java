/*
 * Opens SaPur from a dialog button and then dismisses the dialog. The listener must be a
 * DialogOwnerHolder, and kind picks the owner type: 0 expects SaAod and any other value expects
 * SaTk. A kind paired with the wrong owner fails with a ClassCastException before anything starts.
 */
package com.zenravia.aoe.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

public final class DialogButtonClickListener implements View.OnClickListener {
    public final int kind;
    public final DialogInterface.OnShowListener listener;
    public final DialogInterface dialog;

    public DialogButtonClickListener(DialogInterface.OnShowListener listener, DialogInterface dialog, int kind) {
        this.kind = kind;
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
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
}
