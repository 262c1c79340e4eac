/*
 * Negative button of the Ac, Bl and Bu dialogs (kind 0 Ac, 1 Bl, 2 Bu): closes the dialog.
 */
package com.zenravia.aoe.ui;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {
    public final int kind;

    public CancelClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
