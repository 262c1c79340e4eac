/*
 * Ma's two run-time receivers. Kind 1 gets BATTERY_CHANGED and updates the battery widget.
 * Kind 0 gets TIME_TICK and closes the screen once the sleep time ("issleep", sleep_start to
 * sleep_end, HHmm) has begun.
 */
package com.zenravia.aoe.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import java.util.Calendar;

public final class StateReceiver extends BroadcastReceiver {
    public final Ma ma;
    public final int kind;

    public StateReceiver(Ma ma, int kind) {
        this.ma = ma;
        this.kind = kind;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (kind == 1) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                ma.updateBattery(intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0), intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0));
            }
        } else if (Intent.ACTION_TIME_TICK.equals(intent.getAction()) && ma.isSleep) {
            Calendar now = Calendar.getInstance();
            int time = now.get(Calendar.HOUR_OF_DAY) * 100 + now.get(Calendar.MINUTE);
            boolean asleep = ma.sleepStart <= ma.sleepEnd
                    ? time >= ma.sleepStart && time < ma.sleepEnd
                    : time >= ma.sleepStart || time < ma.sleepEnd;
            if (asleep) ma.lockScreen();
        }
    }
}
