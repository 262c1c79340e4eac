package com.zenravia.aoe;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.android.billingclient.api.BillingClient;
import com.zenravia.aoe.app.AppController;
import com.zenravia.aoe.ui.SaPur;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Tests only: the billing stand-in set to paid, and a purchase made on the purchase screen as a user makes it. */
final class Paid {
    private Paid() {}

    static void buy() {
        BillingClient.testPaid = true;
        try {
            AppController.instance.billingManager.onStart(ProcessLifecycleOwner.get());
            SaPur pur = Robolectric.buildActivity(SaPur.class).setup().get();
            ShadowLooper.idleMainLooper();
            pur.findViewById(R.id.purchase).performClick();
            ShadowLooper.idleMainLooper();
        } finally {
            BillingClient.testPaid = false;
        }
    }
}
