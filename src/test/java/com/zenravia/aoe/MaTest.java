/*
 * Robolectric tests that start the Ma activity with the extras each caller sends (a hub preview, a
 * notification handed on by Nli, a charging show) and then check what it draws and how it closes.
 * Settings go into SettingsManager before launch, so they are in place when Ma sets up. The launch
 * helper drains the main looper after setup, so work that Ma posts during startup has run before
 * any assertion. The charge test also binds a real Nli through the NliTest helpers, so Nli and Ma
 * talk to each other as they would on a device.
 */
package com.zenravia.aoe;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenravia.aoe.notifications.Nli;
import com.zenravia.aoe.ui.Ma;
import com.zenravia.aoe.ui.v.Eo2;

import app.init.SettingsManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MaTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Shared start for every test: setClass changes the given intent and returns it, setup takes
     * the activity through create, start and resume, and idle runs what was posted meanwhile.
     */
    private Ma launch(Intent intent) {
        Ma ma = Robolectric.buildActivity(Ma.class, intent.setClass(app, Ma.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return ma;
    }

    /** As Nli.launchNotiActivity starts it for a notification of pkg. */
    private Ma launchFromNli(String pkg, String title) {
        // Every extra is the string "true" rather than a boolean, matching the extras named in the
        // comment above.
        return launch(new Intent().putExtra("fromService", "true").putExtra("pkg", pkg).putExtra("kill", "true")
                .putExtra("fromNoty", "true").putExtra("title", title));
    }

    @Test
    public void hubPreviewShowsClockBatteryAndLighting() {
        SettingsManager.getInstance(app).createValues().putBoolean("isclock", true).putBoolean("isbattery", true).commit();
        // A sticky broadcast stays stored, so a receiver registered later for
        // ACTION_BATTERY_CHANGED still gets level 80 at once.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80));
        // The preview extra is an empty string, and pkg is the literal text "null", not a null
        // reference.
        Ma ma = launch(new Intent().putExtra("preview", "").putExtra("pkg", "null"));
        assertNotNull(ma.findViewById(R.id.clock_main));
        assertTrue(((TextView) ma.findViewById(R.id.battery_main)).getText().toString().endsWith("%"));
        Eo2 edge = ma.findViewById(R.id.foreground_main);
        assertTrue(edge.isAttachedToWindow());
        // A non-empty outer path shows that the edge view worked out its outline once it was
        // attached and laid out.
        assertFalse(edge.outerPath.isEmpty());
    }

    @Test
    public void notificationShowHasAppIconTitleRowAndAppColours() {
        String pkg = app.getPackageName();
        // A colour count of 1 with colour slot pkg+"1" set to opaque red makes Ma's edge colour1
        // the string "#FFFF0000".
        SettingsManager.getInstance(app).createValues().putBoolean("isnoty", true)
                .putInt(pkg + "_colornum", 1).putInt(pkg + "1", 0xFFFF0000).commit();
        Ma ma = launchFromNli(pkg, "Alice");
        assertEquals("#FFFF0000", ((Eo2) ma.findViewById(R.id.foreground_main)).color1);
        // Ma asked for the current notification (100077); Nli answers with code 10005
        SettingsManager.getInstance(app).setMaBundleChanged("{\"pack\":\"" + pkg + "\",\"number\":2,\"iconId\":0,\"key\":\"k1\",\"title\":\"Alice\"}", 10005);
        // Runs the settings change on the main looper so Ma can build its rows before they are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The icon panel's first child is tagged with the notification key sent in the JSON.
        assertEquals("k1", ((LinearLayout) ma.findViewById(R.id.notificationPanel_main)).getChildAt(0).getTag());
        // The text panel holds one row per notification: the first child is the app label and the
        // second is the title.
        LinearLayout row = (LinearLayout) ((LinearLayout) ma.findViewById(R.id.notificationTextPanel_main)).getChildAt(0);
        assertEquals(app.getString(R.string.app_name), ((TextView) row.getChildAt(0)).getText().toString());
        assertEquals("Alice", ((TextView) row.getChildAt(1)).getText().toString());
    }

    @Test
    public void doubleTapCloses() {
        Ma ma = launchFromNli("com.chat", "Alice");
        long t = SystemClock.uptimeMillis();
        // A down and up at 0 and 50 ms, then a second down at 120 ms; the second down alone makes
        // Ma finish.
        ma.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        ma.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        ma.onTouchEvent(MotionEvent.obtain(t + 120, t + 120, MotionEvent.ACTION_DOWN, 100, 100, 0));
        assertTrue(ma.isFinishing());
    }

    @Test
    public void volumeDownCloses() {
        Ma ma = launchFromNli("com.chat", "Alice");
        ma.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertTrue(ma.isFinishing());
    }

    @Test
    public void closesAfterTheAppsTime() {
        // A time of 1 for com.chat must close Ma within 1.5 s of looper time, and the first
        // assertion shows it does not close at once.
        SettingsManager.getInstance(app).createValues().putInt("com.chat_time", 1).commit();
        Ma ma = launchFromNli("com.chat", "Alice");
        assertFalse(ma.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(ma.isFinishing());
    }

    @Test
    public void chargeShowListsEachNotificationOnceAndUnplugClosesIt() throws Exception {
        // Lists in these settings are comma-terminated strings; charge is added next to
        // notifications.
        NliTest.put("enabledApps_string", "com.chat,");
        NliTest.put("run_string", "notifications,charge,");
        SettingsManager.getInstance(app).createValues().putBoolean("isnoty", true).commit();
        Nli nli = NliTest.bindNli();
        // As Nli.launchCharge starts it on plug-in
        Ma ma = launch(new Intent().putExtra("fromService", "true").putExtra("pkg", "runCharge"));
        // Different titles give different notification ids in NliTest.post, so these are two
        // separate notifications.
        NliTest.post(nli, "com.chat", "Alice", "Hi", 0);
        NliTest.post(nli, "com.chat", "Bob", "Hello", 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Two posts give exactly two icons and two text rows, so neither notification is shown
        // twice.
        assertEquals(2, ((LinearLayout) ma.findViewById(R.id.notificationPanel_main)).getChildCount());
        assertEquals(2, ((LinearLayout) ma.findViewById(R.id.notificationTextPanel_main)).getChildCount());
        // Unplugging is delivered on the main looper, so the idle below is needed before Ma can
        // finish.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ma.isFinishing());
    }
}
