/*
 * OK button of the "add" dialog of Bl (kind 0) and Bu (kind 1): the typed name is added to the
 * blocked list or to the custom contacts. An empty or blank name is not stored: it would be found in
 * every notification text.
 */
package com.zenravia.aoe.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

public final class ReminderController implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final EditText editText;
    public final int kind;

    public ReminderController(Activity activity, EditText editText, int kind) {
        this.activity = activity;
        this.editText = editText;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String name = editText.getText().toString();
        if (name.trim().isEmpty()) {
            return;
        } else if (kind == 0) {
            ((Bl) activity).updateBlockedUser(name, true);
        } else {
            ((Bu) activity).updateCustomUser(name, true);
        }
    }
}
