/*
 * SaPur's buttons. mode 0 (cancel) and 2 (try-free outside the intro) close the screen; 1
 * (try-free from the intro) goes on to the hub without buying; 3 (purchase) launches the billing
 * flow for the chosen plan; 4, 5 and 6 (the lifetime, yearly and monthly rows) check their radio.
 */
package com.zenravia.aoe.ui;

import android.content.Intent;
import android.view.View;

public final class PurchaseClickListener implements View.OnClickListener {
    public final SaPur activity;
    public final int mode;

    public PurchaseClickListener(SaPur activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        SaPur activity = this.activity;
        switch (mode) {
            case 1:
                activity.startActivity(new Intent(activity, SaCat.class));
                activity.finish();
                break;
            case 3:
                SaPur.launchBillingFlow(activity, activity.selectedPeriod);
                break;
            case 4:
                activity.lifeButton.setChecked(true);
                break;
            case 5:
                activity.yearButton.setChecked(true);
                break;
            case 6:
                activity.monthButton.setChecked(true);
                break;
            default:
                activity.finish();
        }
    }
}
