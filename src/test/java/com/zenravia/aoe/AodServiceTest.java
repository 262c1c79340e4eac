/*
 * Robolectric tests for the lock.as accessibility service. bindAs sets up a device whose own AOD
 * is on and binds the service, and put writes settings through SettingsManager's editor before
 * binding. setAsBundleChanged then hands the service a notification as a JSON string with an event
 * code. Clock time is moved with idle, and the tests read the service's overlay views, flags and
 * handler, and the NLI_CHANGED_KEY code left in the settingsPref file. The tile test and the doze
 * test drive the service through tts.onClick and through screen-state shadows.
 */
package com.zenravia.aoe;

import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.hardware.display.DisplayManager;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Display;
import android.view.WindowManager;

import com.zenravia.aoe.lock.as;
import com.zenravia.aoe.lock.tts;

import app.init.SettingsManager;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AodServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The settingsPref file, where the code the service hands back to the notification listener is
     * read as NLI_CHANGED_KEY.
     */
    private final SharedPreferences codes = app.getSharedPreferences("settingsPref", 0);

    @Before
    public void freshStore() {
        // Cleared so each test builds its own SettingsManager.
        SettingsManager.instance = null;
        // The edge lighting animates without end; frames would otherwise run the clock on while idling.
        android.animation.ValueAnimator.setDurationScale(0);
    }

    /** A device whose own AOD is on (vendor AOD package present, aod_mode 1); binds lock.as as the system does. */
    public static as bindAs() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowBuild.setManufacturer("samsung");
        PackageInfo info = new PackageInfo();
        info.packageName = "com.samsung.android.app.aodservice";
        shadowOf(app.getPackageManager()).installPackage(info);
        Settings.System.putInt(app.getContentResolver(), "aod_mode", 1);
        as service = Robolectric.buildService(as.class, new Intent(AccessibilityService.SERVICE_INTERFACE)).create().bind().get();
        // Called by hand, because the service controller's bind does not deliver the callback the
        // system sends once the service is connected.
        service.onServiceConnected();
        // One millisecond of clock time lets the work posted while connecting run.
        idle(1);
        return service;
    }

    /** Runs the main looper for ms of clock time. */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void put(String key, Object value) {
        // Only Boolean and Integer values are handled; any other type fails the cast to Integer.
        store.PrefsEditor editor = SettingsManager.getInstance(RuntimeEnvironment.getApplication()).createValues();
        if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else editor.putInt(key, (Integer) value);
        editor.commit();
    }

    @Test
    public void aodNotificationLightsForItsPackageTimeThenEndsTheSession() {
        put("RunOverAOD", true);
        // The package's time is set to 3; the timing below fits 3 seconds.
        put("com.example.chat_time", 3);
        as service = bindAs();
        SettingsManager.getInstance(app).setAsBundleChanged("{\"pack\":\"com.example.chat\",\"title\":\"Ann\",\"key\":\"k1\"}", 10001);
        idle(1);
        assertTrue(service.lockOverlay.isAttachedToWindow());
        assertEquals("com.example.chat", service.lockOverlay.pendingName);
        assertEquals(10001, codes.getInt("NLI_CHANGED_KEY", 0));
        // At 2901 ms the reminder is still active, and at 3101 ms it is over, which brackets a
        // 3-second time. Ending the session also moves NLI_CHANGED_KEY from 10001 to 10002.
        idle(2900);
        assertTrue(service.reminderActive);
        idle(200);
        assertFalse(service.reminderActive);
        assertEquals(10002, codes.getInt("NLI_CHANGED_KEY", 0));
    }

    @Test
    public void tickerShowsTheNotificationAndHidesAfterItsTime() {
        put("isticker", true);
        as service = bindAs();
        SettingsManager.getInstance(app).setAsBundleChanged("{\"pack\":\"com.example.chat\",\"key\":\"k2\",\"title\":\"Bob\",\"text\":\"hi\",\"icon\":0}", 20001);
        idle(1);
        assertTrue(service.reminderView.isAttachedToWindow());
        assertEquals("Bob", service.reminderView.titleView.getText().toString());
        // With no time set for the package, the ticker is gone by 8101 ms after it was shown.
        idle(8100);
        assertFalse(service.reminderView.isAttachedToWindow());
    }

    @Test
    public void tileClickTurnsTheLightingOffAndOn() {
        put("RunOverAOD", true);
        as service = bindAs();
        tts tile = Robolectric.buildService(tts.class).create().get();
        // The first click disables lighting: it writes isDisabled_boolean in the default
        // preferences and sets aodDisabled. A notification sent meanwhile starts no reminder, and
        // the second click clears aodDisabled.
        tile.onClick();
        idle(1);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("isDisabled_boolean", false));
        assertTrue(service.aodDisabled);
        SettingsManager.getInstance(app).setAsBundleChanged("{\"pack\":\"com.example.chat\",\"key\":\"k3\"}", 10001);
        idle(1);
        assertFalse(service.reminderActive);
        tile.onClick();
        idle(1);
        assertFalse(service.aodDisabled);
    }

    @Test
    public void dozeEntryDimsTheSurfaceAndAfterLockRedrawsAfterItsMinutes() {
        put("isAodPlus", true);
        put("isAodDim", true);
        put("isAodAfterLock", true);
        put("aodAfterLockMinutes", 3);
        as service = bindAs();
        // Screen off with display 0 in STATE_DOZE is the state under which the surface is expected
        // to appear.
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
        shadowOf(app.getSystemService(DisplayManager.class).getDisplay(0)).setState(Display.STATE_DOZE);
        idle(1);
        assertTrue(service.aodSurface.isAttachedToWindow());
        // The expected dimAmount is 1 − 75/255, about 0.706.
        assertEquals(1 - 75 / 255f, ((WindowManager.LayoutParams) service.aodSurface.getLayoutParams()).dimAmount, 0.001);
        // The minute ticks after doze entry: the third one redraws
        for (int minute = 1; minute <= 3; minute++) {
            // Before each of the three ticks, redrawTask is not yet queued. After the third tick,
            // matching aodAfterLockMinutes of 3, it is posted on mainHandler.
            assertFalse(service.mainHandler.hasCallbacks(service.redrawTask));
            service.screenReceiver.onReceive(service, new Intent(Intent.ACTION_TIME_TICK));
        }
        assertTrue(service.mainHandler.hasCallbacks(service.redrawTask));
    }
}
