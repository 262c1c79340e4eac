/*
 * Item listener of As's manual time list: entry i stands for i + 5 seconds (the list starts at 5
 * and its last entry, "always", is the seek bar maximum), so the pick becomes the bar's progress
 * and As.onProgressChanged stores it.
 */
package com.zenravia.aoe.ui;

import android.content.DialogInterface;
import android.widget.SeekBar;

import java.util.ArrayList;

public final class TimeItemClickListener implements DialogInterface.OnClickListener {
    public final As activity;
    public final ArrayList<CharSequence> values;
    public final SeekBar seekBar;
    public final int kind;

    public TimeItemClickListener(As activity, ArrayList<CharSequence> values, SeekBar seekBar, int kind) {
        this.activity = activity;
        this.values = values;
        this.seekBar = seekBar;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        seekBar.setProgress(Math.min(which + 5, seekBar.getMax()));
        dialog.dismiss();
    }
}
