/*
 * Robolectric tests for the settings screens: each screen is opened through open, its controls are
 * found by resource name through view, and what it stored is read back through
 * SettingsManager.getInstance. The Gdpr test walks one screen through its modes, chosen by intent
 * extra. The SaAod test goes on into the lock.as service bound by AodServiceTest.bindAs, so the
 * keys the screen writes are checked as the service reads them. Tests that need the accessibility
 * service listed as enabled call grantAccessibility before opening anything.
 */
package com.zenravia.aoe;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zenravia.aoe.lock.as;
import com.zenravia.aoe.ui.Gdpr;
import com.zenravia.aoe.ui.Help;
import com.zenravia.aoe.ui.SaAod;
import com.zenravia.aoe.ui.SaNotch;
import com.zenravia.aoe.ui.SaTk;
import com.zenravia.aoe.ui.SaTools;
import com.zenravia.aoe.ui.SaWear;

import app.init.SettingsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AodScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Clears the static SettingsManager.instance before each test, so no test reuses the instance
     * an earlier test left there.
     */
    @Before
    public void freshStore() {
        SettingsManager.instance = null;
    }

    /**
     * A null intent means the plain explicit intent for the class. setup() takes the activity
     * through create, start and resume before it is returned, so its views are already built.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent == null ? new Intent(app, type) : intent).setup().get();
    }

    /**
     * Looks the id up by its resource name in the activity's own package, so callers pass names
     * such as "done" instead of R fields.
     */
    private static View view(Activity a, String id) {
        return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
    }

    /**
     * Lists lock.as, by package and class name, in the secure setting of enabled accessibility
     * services.
     */
    private void grantAccessibility() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/com.zenravia.aoe.lock.as");
    }

    @Test
    public void eachScreenShowsItsControls() {
        // Row i holds the screen's label, used as the assertion message, and the id of a control
        // that screen must show. The rows line up index by index with the types array below.
        String[][] screens = {{"SaTk", "enable_ticker"}, {"SaAod", "enable_aod"}, {"SaNotch", "settings_log_width"},
                {"SaWear", "enable_wear"}, {"SaTools", "get_rb"}, {"Help", "more"}};
        Class<?>[] types = {SaTk.class, SaAod.class, SaNotch.class, SaWear.class, SaTools.class, Help.class};
        for (int i = 0; i < types.length; i++) {
            @SuppressWarnings("unchecked") Activity a = open((Class<Activity>) types[i], null);
            assertTrue(screens[i][0], view(a, screens[i][1]).isShown());
        }
        // Help's "more" text must also carry at least one URL span.
        assertTrue(((TextView) view(open(Help.class, null), "more")).getUrls().length > 0);
    }

    @Test
    public void gdprShowsEachModeByItsExtra() {
        // Each pair is an intent extra key and the string resource expected as the dialog title.
        // The null key sends no extra, and the dialog is then expected to show the data-access
        // declaration.
        String[][] modes = {{"accessibility", "accessibilityserviceapi"}, {"rate", "donaterate"},
                {"notification", "admin_noty"}, {"permission", "grant_noti"}, {null, "data_access_declaration_head"}};
        for (String[] mode : modes) {
            Intent intent = new Intent(app, Gdpr.class);
            // Only the permission mode takes the value "noti"; every other key takes "true".
            if (mode[0] != null) intent.putExtra(mode[0], mode[0].equals("permission") ? "noti" : "true");
            Gdpr gdpr = open(Gdpr.class, intent);
            int title = app.getResources().getIdentifier(mode[1], "string", app.getPackageName());
            assertEquals(app.getString(title), ((TextView) view(gdpr, "flatDialogContent2")).getText().toString());
        }
        Gdpr rate = open(Gdpr.class, new Intent(app, Gdpr.class).putExtra("rate", "true"));
        // In rate mode, the first child of innerlayout is a RatingBar.
        assertTrue(((LinearLayout) view(rate, "innerlayout")).getChildAt(0) instanceof RatingBar);
    }

    @Test
    public void saAodDoneStoresTheLiveKeysLockAsReads() {
        grantAccessibility();
        Paid.buy();
        SaAod aod = open(SaAod.class, null);
        // Both switches are clicked and then Done. The test expects isAodPlus and isAodCharge
        // stored as true, and the bound service to report runOverHidden and chargeAodEnabled.
        aod.enableAodSwitch.performClick();
        aod.aodChargeSwitch.performClick();
        view(aod, "done").performClick();
        SettingsManager store = SettingsManager.getInstance(app);
        assertTrue(store.getBoolean("isAodPlus", false));
        assertTrue(store.getBoolean("isAodCharge", false));
        as service = AodServiceTest.bindAs();
        assertTrue(service.runOverHidden && service.chargeAodEnabled);
    }

    @Test
    public void saTkStoresTickerSwitchAndStyle() {
        grantAccessibility();
        SaTk tk = open(SaTk.class, null);
        tk.enableTickerSwitch.performClick();
        // Clicking the third entry of the style list (index 2) stores ticker_style as 2.
        tk.styleList.getChildAt(2).performClick();
        SettingsManager store = SettingsManager.getInstance(app);
        assertTrue(store.getBoolean("isticker", false));
        assertEquals(2, store.getInt("ticker_style", 0));
    }

    @Test
    public void saNotchStoresManualSizes() {
        SaNotch notch = open(SaNotch.class, null);
        // Three calls on the control tagged settings_log_width_A store notchTop as 3, up from its
        // default of 0. One call on settings_log_manual_height_A stores notchManualHeight as 1.
        // Both results fit one step per call.
        for (int i = 0; i < 3; i++) notch.seekbarAdjust(view(notch, "settings_log_width").getRootView().findViewWithTag("settings_log_width_A"));
        notch.seekbarAdjust(view(notch, "settings_log_manual_height").getRootView().findViewWithTag("settings_log_manual_height_A"));
        SettingsManager store = SettingsManager.getInstance(app);
        assertEquals(3, store.getInt("notchTop", 0));
        assertEquals(1, store.getInt("notchManualHeight", 0));
    }
}
