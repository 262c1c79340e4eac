/*
 * Time picker result of SaAod's schedule: stores the picked time as "HH:mm" under the sleep start
 * or end key (through SaAod.saveSetting, so as st_aod_sleep_start / st_aod_sleep_end until Done)
 * and shows it on the matching button. kind tags the caller (2 SaAod).
 */
package com.zenravia.aoe.ui;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.Locale;

public final class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
    public final SaAod activity;
    public final boolean isStart;
    public final int kind;

    public TimeSetListener(SaAod activity, boolean isStart, int kind) {
        this.activity = activity;
        this.isStart = isStart;
        this.kind = kind;
    }

    @Override
    public final void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        String time = String.format(Locale.ENGLISH, "%02d:%02d", hourOfDay, minute);
        activity.saveSetting(time, isStart ? "aod_sleep_start" : "aod_sleep_end");
        (isStart ? activity.aodScheduleStart : activity.aodScheduleEnd).setText(time);
    }
}
