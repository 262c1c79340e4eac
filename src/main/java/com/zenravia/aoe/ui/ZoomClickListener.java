/*
 * Ac's zoom button: premium users pick the default lighting time from a list (5 s up to the bar's
 * maximum, which reads "always"); others go to SaPur, like a drag of the bar.
 */
package com.zenravia.aoe.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ContextThemeWrapper;

import com.zenravia.aoe.R;

public final class ZoomClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
    public final int kind;
    public final Ac activity;

    public ZoomClickListener(int kind, Ac activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!activity.isPremium) {
            activity.startActivityForResult(new Intent(activity, SaPur.class), 1010);
            return;
        }
        int max = activity.defaultTimeSeekBar.getMax();
        CharSequence[] values = new CharSequence[max - 4];
        for (int sec = 5; sec <= max; sec++) {
            values[sec - 5] = sec == max ? activity.getString(R.string.emoji_always) : sec + " " + activity.getString(R.string.sec);
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialogCustom));
        dialog.setTitle(activity.getString(R.string.default_lighting_time));
        dialog.setItems(values, this);
        if (!activity.isFinishing()) dialog.create().show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.defaultTimeSeekBar.setProgress(which + 5);
    }
}
