/*
 * Tests for the Nli notification listener, plus static helpers (bindNli, post, put) that MaTest
 * also uses. bindNli creates and binds the service and connects it. post builds a real
 * notification, writes a matching ranking into the service's current RankingMap through
 * reflection, adds it to the shadow's active list and only then calls onNotificationPosted, so Nli
 * finds a ranking and channel for the key. The tests cover the overlay and launch modes, filtered
 * posts, the reminder and snooze loop, and the hand-off to lock.as while the phone dozes. The
 * @Before step enables com.chat for every test.
 */
package com.zenravia.aoe;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.ArrayMap;
import android.view.Display;

import com.zenravia.aoe.lock.as;
import com.zenravia.aoe.notifications.Nli;
import com.zenravia.aoe.ui.Ma;

import app.init.SettingsManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NliTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Binds Nli as the system does once notification access is granted, and connects it. */
    public static Nli bindNli() {
        // Grants overlay permission in the shadow settings before the service is created, so the
        // overlay in the tests can be attached.
        ShadowSettings.setCanDrawOverlays(true);
        // Binding with the listener SERVICE_INTERFACE action mirrors how the system binds a
        // notification listener.
        Nli nli = Robolectric.buildService(Nli.class, new Intent(NotificationListenerService.SERVICE_INTERFACE))
                .create().bind().get();
        // Connects the listener by hand, and idle then runs what it posted to the main looper.
        nli.onListenerConnected();
        shadowOf(Looper.getMainLooper()).idle();
        return nli;
    }

    /** Hands Nli a notification of package pkg, as the system does, with a ranking on a default channel. */
    public static StatusBarNotification post(Nli nli, String pkg, String title, String text, int flags) throws Exception {
        // A progressMax of 0 means no progress bar.
        return post(nli, pkg, title, text, flags, 0);
    }

    /** As post, with a progress bar of progressMax when it is above 0. */
    public static StatusBarNotification post(Nli nli, String pkg, String title, String text, int flags, int progressMax) throws Exception {
        // Every notification uses channel "msgs", the same id the ranking below carries.
        Notification n = new Notification.Builder(nli, "msgs").setSmallIcon(android.R.drawable.sym_def_app_icon)
                .setContentTitle(title).setContentText(text).setProgress(progressMax, 0, false)
                .setContentIntent(PendingIntent.getActivity(nli, 0, new Intent(Intent.ACTION_VIEW, Uri.parse("app://" + pkg)), PendingIntent.FLAG_IMMUTABLE))
                .build();
        // Flags are ORed in after build, so a test can add FLAG_ONGOING_EVENT or
        // FLAG_GROUP_SUMMARY on top of the builder's own flags.
        n.flags |= flags;
        // The id is (pkg+title).hashCode(), so the same package and title give the same key, and
        // other titles give other keys.
        StatusBarNotification sbn = new StatusBarNotification(pkg, pkg, (pkg + title).hashCode(), null,
                Process.myUid(), 0, n, Process.myUserHandle(), null, System.currentTimeMillis());
        // Ranking fields have no public setters here, so the key and channel are written into
        // private fields by reflection.
        NotificationListenerService.Ranking ranking = new NotificationListenerService.Ranking();
        set(ranking, "mKey", sbn.getKey());
        set(ranking, "mChannel", new NotificationChannel("msgs", "msgs", NotificationManager.IMPORTANCE_DEFAULT));
        // Putting the ranking into the live map's mRankings and mOrderedKeys makes lookups on
        // getCurrentRanking find this key; this must happen before onNotificationPosted, which may
        // read it.
        NotificationListenerService.RankingMap map = nli.getCurrentRanking();
        ((ArrayMap<String, NotificationListenerService.Ranking>) get(map, "mRankings")).put(sbn.getKey(), ranking);
        ((ArrayList<String>) get(map, "mOrderedKeys")).add(sbn.getKey());
        // Adds the notification to the shadow's active list, so getActiveNotifications returns it
        // as well.
        shadowOf(nli).addActiveNotification(sbn);
        // Posting runs Nli's handling, and the idle afterwards runs anything it posted to the main
        // looper.
        nli.onNotificationPosted(sbn);
        shadowOf(Looper.getMainLooper()).idle();
        return sbn;
    }

    /**
     * getDeclaredField searches only the object's own class, so a field declared in a superclass
     * throws NoSuchFieldException.
     */
    private static void set(Object o, String name, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    /**
     * Same lookup as set, but reads the field; callers cast the result to the field's real type.
     */
    private static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Commits one string setting to the same SettingsManager store that the tests and the code
     * under test read.
     */
    static void put(String key, String value) {
        SettingsManager.getInstance(RuntimeEnvironment.getApplication()).createValues().putString(key, value).commit();
    }

    @Before
    public void enableApp() {
        put("enabledApps_string", "com.chat,");
    }

    /**
     * Makes PowerManager report the screen as not interactive, which the launch-mode tests need
     * before posting.
     */
    private void screenOff() {
        shadowOf((PowerManager) app.getSystemService(PowerManager.class)).setIsInteractive(false);
    }

    @Test
    public void overlayModeLightsTheEdges() throws Exception {
        // With "on", a post should attach Nli's overlay and tag it with the notification key.
        put("RunOntificationWhen", "on");
        Nli nli = bindNli();
        StatusBarNotification sbn = post(nli, "com.chat", "Alice", "Hello", 0);
        assertEquals(sbn.getKey(), nli.overlayView.getTag());
        assertTrue(nli.overlayView.isAttachedToWindow());
    }

    @Test
    public void launchModeOpensMa() throws Exception {
        // With "off" and the screen off, the post should start Ma within 1.5 s, naming the package
        // in the pkg extra.
        put("RunOntificationWhen", "off");
        screenOff();
        Nli nli = bindNli();
        post(nli, "com.chat", "Alice", "Hello", 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Ma.class.getName(), started.getComponent().getClassName());
        assertEquals("com.chat", started.getStringExtra("pkg"));
    }

    @Test
    public void otherAppsAndFilteredNotificationsDoNothing() throws Exception {
        put("RunOntificationWhen", "on");
        put("blockedUsers_string", "dumy09,lottery,");
        Nli nli = bindNli();
        post(nli, "com.other", "Alice", "Hello", 0);
        post(nli, "com.chat", "Sync", "running", Notification.FLAG_ONGOING_EVENT);
        post(nli, "com.chat", "2 messages", "", Notification.FLAG_GROUP_SUMMARY);
        post(nli, "com.chat", "You won the lottery", "click", 0);
        // An overlay tag that is still an empty string, and no started activity, show that none of
        // the four reached the overlay or Ma.
        assertEquals("", nli.overlayView.getTag());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void reminderIsPostedAndItsSnoozedRepostReopensMa() throws Exception {
        put("RunOntificationWhen", "off");
        screenOff();
        Nli nli = bindNli();
        StatusBarNotification sbn = post(nli, "com.chat", "Alice", "Hello", 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // The show Ma starts and asks Nli for the reminder (NLI 10001)
        ActivityController<Ma> show = Robolectric.buildActivity(Ma.class, shadowOf(app).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Looks up the reminder by the fixed id that Nli posts it under.
        Notification reminder = shadowOf(nm).getNotification(999713095);
        assertNotNull(reminder);
        // The reminder carries the original notification's key in its info text, which is how it
        // points back to that notification.
        assertEquals("aoe_noti", reminder.getChannelId());
        assertEquals(sbn.getKey(), reminder.extras.getCharSequence(Notification.EXTRA_INFO_TEXT).toString());
        // The system hands Nli the reminder's post; Ma asks once for its snooze
        nli.onNotificationPosted(shadowOf(nm).getActiveNotifications()[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, nli.reminderCount);
        // Ma closes (NLI 10002), the system snoozes the reminder for remindAfter and posts it again
        show.get().finishApp();
        show.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        StatusBarNotification posted = shadowOf(nm).getActiveNotifications()[0];
        // The test plays the system's part: the reminder is removed with REASON_SNOOZED and then
        // posted again.
        nli.onNotificationRemoved(posted, nli.getCurrentRanking(), NotificationListenerService.REASON_SNOOZED);
        nli.onNotificationPosted(posted);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(Ma.class.getName(), again.getComponent().getClassName());
        assertEquals("com.chat", again.getStringExtra("pkg"));
        // The reopened Ma carries reminder="true", so it knows it is a reminder show.
        assertEquals("true", again.getStringExtra("reminder"));
        // The reminder show asks for the snooze of the posted reminder again
        Robolectric.buildActivity(Ma.class, again).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The count reaching 2 shows that the second show asked for the snooze again.
        assertEquals(2, nli.reminderCount);
    }

    @Test
    public void whileDozingLockAsLightsTheEdgeAndInUseShowsTheTicker() throws Exception {
        // A duration scale of 0 makes animators end at once, so overlay state settles without
        // waiting.
        android.animation.ValueAnimator.setDurationScale(0);
        AodServiceTest.put("RunOverAOD", true);
        AodServiceTest.put("isAodPlus", true);
        AodServiceTest.put("isticker", true);
        // lock.as enabled and running, the phone dozing on its own AOD
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/com.zenravia.aoe.lock.as");
        // A RunningServiceInfo for lock.as makes ActivityManager report the service as running,
        // alongside the accessibility setting above.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, as.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(List.of(running));
        Display display = app.getSystemService(DisplayManager.class).getDisplay(0);
        as service = AodServiceTest.bindAs();
        Nli nli = bindNli(); // bound while in use, then the phone dozes
        screenOff();
        // Doze display state, a screen that is not interactive and the dreaming broadcast together
        // put the phone in its own AOD before anything is posted.
        shadowOf(display).setState(Display.STATE_DOZE);
        app.sendBroadcast(new Intent(Intent.ACTION_DREAMING_STARTED));
        AodServiceTest.idle(1);
        post(nli, "com.chat", "Alice", "Hello", 0);
        // While dozing, the post is shown by lock.as's overlay, which records the posting package.
        assertTrue(service.lockOverlay.isAttachedToWindow());
        assertEquals("com.chat", service.lockOverlay.pendingName);
        // Woken: the edge ends and Nli hears of it; a notification now comes as the ticker, not the edge
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(true);
        shadowOf(display).setState(Display.STATE_ON);
        AodServiceTest.idle(1);
        // isReminding is false once the display is back on.
        assertFalse(nli.isReminding);
        post(nli, "com.chat", "Bob", "Hi", 0);
        // Now the post fills the ticker's title, and reminderActive stays false.
        assertFalse(service.reminderActive);
        assertEquals("Bob", service.reminderView.titleView.getText().toString());
    }
}
