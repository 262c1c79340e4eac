/*
 * Robolectric tests for purchasing. SaPur is opened after the billing manager is told the app is
 * in the foreground, so its start-up query and price lookup run, and BillingClient.testPaid
 * decides whether a purchase completes. The second test starts from Bu, which asks SaPur for a
 * result when a premium-only choice is made. The test then feeds the result back and makes the
 * same choice again. Premium is read as the p_new key.
 */
package com.zenravia.aoe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.android.billingclient.api.BillingClient;
import com.zenravia.aoe.app.AppController;
import com.zenravia.aoe.ui.Bu;
import com.zenravia.aoe.ui.SaPur;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.init.SettingsManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The seeding write and every read go through prefs.PrefsProvider.get for the test's
     * application.
     */
    private SettingsManager settings() {
        return prefs.PrefsProvider.get(context);
    }

    private SaPur openPurchaseScreen(Intent intent) {
        // the app comes to the foreground (Robolectric creates the androidx.startup provider, which
        // would report it, only when something asks for it)
        AppController.instance.billingManager.onStart(ProcessLifecycleOwner.get());
        SaPur pur = Robolectric.buildActivity(SaPur.class, intent).setup().get();
        // Idling delivers the billing callbacks queued on the main looper before the screen is
        // checked.
        ShadowLooper.idleMainLooper();
        return pur;
    }

    /**
     * Resets the static flag after each test, so a paid state set in one test does not reach the
     * next.
     */
    @After
    public void unpaid() {
        BillingClient.testPaid = false;
    }

    @Test
    public void unpaidStoreShowsPlansAndNeverGrantsPremium() {
        // p_new is seeded true, so the test can see the start-up query take it back.
        settings().createValues().putBoolean("p_new", true).commit();
        SaPur pur = openPurchaseScreen(new Intent(context, SaPur.class).putExtra("intro", true));
        // the start-up query finds nothing owned and takes premium back
        assertFalse(settings().getBoolean("p_new", true));
        assertEquals("$19.99", ((TextView) pur.findViewById(R.id.price_life)).getText().toString());
        assertEquals("$9.99", ((TextView) pur.findViewById(R.id.price_year)).getText().toString());
        assertEquals("$1.99", ((TextView) pur.findViewById(R.id.price_full)).getText().toString());

        // Choosing the year plan and purchasing while unpaid leaves p_new false and keeps the
        // screen open.
        pur.findViewById(R.id.button_year).performClick();
        pur.findViewById(R.id.purchase).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(settings().getBoolean("p_new", true));
        assertFalse(pur.isFinishing());
    }

    @Test
    public void completedPurchaseOpensThePremiumOnlyChoice() {
        ActivityController<Bu> controller = Robolectric.buildActivity(Bu.class).setup();
        Bu bu = controller.get();
        // Without premium, the choice opens SaPur for a result instead of applying the colour.
        bu.applyColorToItem(0, Color.RED, "com.example.chat");
        Intent forResult = shadowOf(bu).getNextStartedActivityForResult().intent;
        assertEquals(SaPur.class.getName(), forResult.getComponent().getClassName());

        // With testPaid set, the purchase completes: p_new becomes true and SaPur finishes with
        // RESULT_OK.
        BillingClient.testPaid = true;
        SaPur pur = openPurchaseScreen(forResult);
        pur.findViewById(R.id.purchase).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(settings().getBoolean("p_new", false));
        assertTrue(pur.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pur).getResultCode());

        // Once the OK result reaches Bu, the same choice starts no activity and stores a colour
        // count of 1 for the package.
        shadowOf(bu).receiveResult(forResult, Activity.RESULT_OK, null);
        bu.applyColorToItem(0, Color.RED, "com.example.chat");
        assertNull(shadowOf(bu).getNextStartedActivityForResult());
        assertEquals(1, settings().getInt("com.example.chat_colornum", 0));
    }
}
