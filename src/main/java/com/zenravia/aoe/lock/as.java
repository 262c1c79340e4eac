/*
 * Runs as an accessibility service that keeps an always-on-display companion in step with the
 * device: it loads settings, reads vendor system settings to decide whether the device's own AOD
 * is on, and shows or hides reminder, dim and sticker overlays while holding timed wake locks.
 * Control enters in three ways: through onServiceConnected, which sets up handlers, wake locks,
 * vendor detection and settings; through preference changes, which onSharedPreferenceChanged turns
 * into Message codes for handleMessage; and through DisplayListener callbacks. Follow-up work is
 * posted as PendingTimeoutTask runnables on mainHandler and reminderHandler. Reminder state
 * (reminderActive, reminderShown, currentPackage, reminderDelay) is set by edge activation and
 * cleared by resetReminder, and onUnbind and onDestroy undo every registration, view and queued
 * message.
 */
package com.zenravia.aoe.lock;

import android.accessibilityservice.AccessibilityService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Choreographer;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.bumptech.glide.ScreenState;
import com.zenravia.aoe.ui.WindowParamsCompat;
import com.zenravia.aoe.ui.v.Eo2;
import com.zenravia.aoe.ui.glow.ReminderView;
import com.zenravia.aoe.ui.glow.BroadcastRouter;

import prefs.PrefsProvider;

import callbacks.WindowAttributesHelper;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

import app.init.SettingsManager;
import tasks.PendingTimeoutTask;
import tasks.ServiceWatcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object is the display listener, the Handler callback for messageHandler and the preference
 * listener, and every Handler it creates is bound to the main looper, so the public flags below
 * are shared state read and written by all of these paths.
 */
public class as extends AccessibilityService
        implements DisplayManager.DisplayListener, Handler.Callback, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Reset with reset2 by resetReminder, which leaves the reference in place, and dropped by
     * removeLockOverlay during teardown.
     */
    public Eo2 lockOverlay;
    public SurfaceView aodSurface;
    /**
     * Its callback is this service, so every message sent here, including the codes decoded from
     * preference changes, ends up in handleMessage.
     */
    public final Handler messageHandler = new Handler(Looper.getMainLooper(), this);
    /**
     * Messages sent here are handled by WindowAttributesHelper, not handleMessage;
     * onDisplayChanged sends it code 0 and LAS_CHANGED forwards stored codes to it.
     */
    public final Handler panelHandler = new Handler(Looper.getMainLooper(), new WindowAttributesHelper(1, this));
    /**
     * Null until onServiceConnected creates it, so anything that posts to mainHandler or
     * reminderHandler, loadSettings included, must run after that point.
     */
    public Handler mainHandler;
    public Handler reminderHandler;
    public ReminderView reminderView;
    /**
     * Layout used when aodSurface is added to the window manager on doze entry; dimParams is
     * rebuilt by every addDimView call.
     */
    public WindowManager.LayoutParams dimLayoutParams;
    public WindowManager.LayoutParams dimParams;
    /**
     * Created as non-reference-counted in onServiceConnected and left null if creation throws,
     * which is why acquireWakeLocks null-checks both.
     */
    public PowerManager.WakeLock partialWakeLock;
    public PowerManager.WakeLock drawWakeLock;

    /**
     * Milliseconds; loadSettings multiplies the stored seconds by 1000, so the default of 5 gives
     * 5000.
     */
    public int lightingDuration;
    public int dimPercent;
    /**
     * reminderTimeout is in milliseconds; reminderDelay is the per-notification hold in
     * milliseconds, where 0 means no timed hide was set.
     */
    public int reminderTimeout;
    public int reminderDelay;
    /**
     * Clock times as HHmm integers, for example "23:00" becomes 2300; read only when runOverHidden
     * and scheduleEnabled are both set.
     */
    public int sleepStart;
    public int sleepEnd;
    /**
     * Last seen Display state of display 0, compared with each new state in onDisplayChanged to
     * detect transitions.
     */
    public int displayState;
    public int idleCounter;

    /**
     * While true, acquireWakeLocks skips one-second requests so the short hold from resetReminder
     * does not replace a longer one.
     */
    public boolean overlayActive = false;
    public boolean stickerMode = false;
    public boolean excludeFromReminder = false;
    public boolean dimEnabled = false;
    public boolean reminderActive = false;
    public boolean aodDisabled = false;
    public boolean runOverAod = false;
    public boolean runOverTap = false;
    public boolean runOverHidden = false;
    public boolean runOverHideTemp = false;
    public boolean minuteModeEnabled = false;
    public boolean scheduleEnabled = false;
    public boolean aminuteEnabled = false;
    public boolean chargeAodEnabled = false;
    public boolean afterLockEnabled = false;
    public boolean pluggedIn = false;
    public boolean reminderShown = false;
    public boolean inDoze = false;
    public boolean samsungAodPresent = false;
    public boolean xiaomiAodPresent = false;
    public boolean googleAodPresent = false;
    public boolean oneplusDevice = false;
    public boolean lgDevice = false;
    /**
     * Set when the edge message carries "reminder"; it makes the timeout lightingDuration instead
     * of the per-package seconds.
     */
    public boolean reminderRequested = false;
    public boolean wasDimmed = false;
    /**
     * One-shot flag: MSG_REMINDER_SHOW sets it, and the next edge activation only records the
     * title and then clears it.
     */
    public boolean suppressReminder = false;
    /**
     * Guards unregisterReceiver, and onAccessibilityEvent re-registers whenever it is false.
     */
    public boolean receiverRegistered = false;
    public static final int NO_FLAGS = 0;
    public boolean reminderPending = false;
    public boolean screenActive = false;
    public boolean afterLockDimmed = false;
    public boolean notifyReminder = false;
    public boolean chargeFullReminder = false;

    public int afterLockDelay;

    /**
     * Names in this set are not real packages; edge activations carrying them take the special
     * timeout branches in handleMessage instead of per-package preferences.
     */
    public HashSet excludedPackages;

    public String currentPackage;
    public String currentTitle;
    public String currentKey;
    /**
     * Built by loadSettings and read by isAodOn as settings names; lcdOffKey is derived from
     * aodSettingKey after the underscores are inserted.
     */
    public String aodSettingKey;
    public String tapSettingKey;
    public String lcdOffKey;

    public View dimView;

    /**
     * MSG_SETTINGS_CHANGED matches the literal 200 that onSharedPreferenceChanged sends for
     * SETTINGS_CHANGED; the other codes arrive as stored integers in preferences.
     */
    private static final int MSG_SETTINGS_CHANGED = 200;
    private static final int MSG_EDGE_ACTIVATE = 10001;
    private static final int MSG_REMINDER_SHOW = 10002;
    private static final int MSG_SCREEN_OFF = 10003;
    private static final int MSG_USER_PRESENT = 10004;
    private static final int MSG_SCREEN_ON = 10005;
    private static final int MSG_HIDE_REMINDER = 10006;
    private static final int MSG_NOTIFICATION_RESTORED = 10007;
    private static final int MSG_THEME_CHANGED = 10008;

    private static final int MSG_WINDOW_FLAGS_CHANGED = 20001;

    /**
     * Sent to messageHandler to take the sticker view off screen, either at once or 8000 ms after
     * it is shown.
     */
    private static final int MSG_HIDE_STICKER = 210001;

    /**
     * Each task is built with this service and an integer job code, and is posted to mainHandler,
     * except hideReminderTask, which is posted on reminderHandler with the reminder timeout.
     */
    public final PendingTimeoutTask dimTask = new PendingTimeoutTask(this, 2);

    /**
     * Posted 100 ms late by scheduleCheck and cancelled at the start of every acquireWakeLocks
     * call.
     */
    public final PendingTimeoutTask periodicTask = new PendingTimeoutTask(this, 1);

    public final PendingTimeoutTask redrawTask = new PendingTimeoutTask(this, 6);

    public final PendingTimeoutTask displayOffTask = new PendingTimeoutTask(this, 7);
    public final PendingTimeoutTask displayOnTask = new PendingTimeoutTask(this, 8);

    public final PendingTimeoutTask dimTimeoutTask = new PendingTimeoutTask(this, 5);
    public final PendingTimeoutTask hideReminderTask = new PendingTimeoutTask(this, 3);
    public final PendingTimeoutTask refreshTask = new PendingTimeoutTask(this, 4);

    /**
     * Registered with a filter assembled in registerScreenReceiver; the filter is rebuilt each
     * time from the current settings.
     */
    public final BroadcastRouter screenReceiver = new BroadcastRouter(12, this);

    public final ServiceWatcher settingsObserver = new ServiceWatcher(this);
    /**
     * Sticker window layout, built once in loadSettings; its height is reset for the current
     * rotation every time the sticker is attached.
     */
    public WindowManager.LayoutParams params;

    public as() {
        Choreographer.getInstance();
    }

    /**
     * Uses the platform status_bar_height dimension when it exists; otherwise it falls back to 24
     * dp rounded up, for example density 2.75 gives ceil(66.0) = 66 px.
     */
    public static int getStatusBarHeight(as c) {
        int id = c.getResources().getIdentifier("status_bar_height", "dimen", "android");

        int result;
        if (id > 0) {
            result = c.getResources().getDimensionPixelSize(id);
        } else {
            int fallbackDp = 24;
            float density = c.getResources().getDisplayMetrics().density;
            result = (int) Math.ceil(fallbackDp * density);
        }

        return result;
    }

    /**
     * Always cancels the pending periodicTask first. A 1000 ms request is skipped for a lock
     * already held and for both locks while overlayActive, so the one-second hold in resetReminder
     * never shortens a longer timeout; any other timeout always re-acquires. Acquire failures are
     * swallowed.
     */
    public final void acquireWakeLocks(int timeoutMs) {
        mainHandler.removeCallbacks(periodicTask);
        if (partialWakeLock != null &&
                (!partialWakeLock.isHeld() || timeoutMs != 1000) &&
                (!overlayActive || timeoutMs != 1000)) {
            try { partialWakeLock.acquire(timeoutMs); } catch (Exception e) {}
        }
        if (drawWakeLock != null &&
                (!drawWakeLock.isHeld() || timeoutMs != 1000) &&
                (!overlayActive || timeoutMs != 1000)) {
            try { drawWakeLock.acquire(timeoutMs); } catch (Exception e) {}
        }
    }

    public final void scheduleRedraw() {
        mainHandler.post(redrawTask);
    }

    /**
     * Clears the tag to an empty string before dropping the reference, so tag comparisons made
     * elsewhere on the old view no longer match.
     */
    public final void removeLockOverlay() {
        Eo2 overlay = lockOverlay;
        if (overlay != null) {
            overlay.reset2();
            lockOverlay.setTag("");
            lockOverlay = null;
        }
    }

    /**
     * Makes the view transparent and invisible before removal so it shows nothing even if
     * removeViewImmediate throws because it was never attached; nulling the field makes the next
     * addDimView build a new View.
     */
    public final void removeDimView() {
        View v = dimView;
        if (v != null) {
            v.setBackgroundColor(Color.TRANSPARENT);
            dimView.setVisibility(View.INVISIBLE);
            try {
                ((WindowManager) getSystemService(WINDOW_SERVICE)).removeViewImmediate(dimView);
            } catch (Exception ignored) {}
            dimView = null;
        }
    }

    /**
     * Stops the view whether or not it is attached but removes it from the window manager only
     * when attached, and always drops the reference; MSG_HIDE_STICKER keeps the reference for
     * reuse.
     */
    public final void removeReminderView() {
        ReminderView rv = reminderView;
        if (rv != null) {
            rv.stop();
        }

        View v = reminderView;
        if (v != null && v.isAttachedToWindow()) {
            try {
                ((WindowManager) getSystemService(WINDOW_SERVICE)).removeViewImmediate(reminderView);
            } catch (Exception ignored) {}
        }

        reminderView = null;
    }

    /**
     * Only posts the on or off task; the state change itself happens later on the main looper.
     */
    public final void postDisplayState(boolean on) {
        mainHandler.post(on ? displayOnTask : displayOffTask);
    }

    /**
     * True when a reminder is active with temporary hiding, when charging with charge AOD, or when
     * the current HHmm time lies in the sleep window. Example: start 2300, end 1000 wraps
     * midnight, so 0130 (130 <= 1000) is inside and 1200 is not; equal start and end never match.
     */
    public final boolean isAodScheduleActive() {
        boolean active = false;

        if ((reminderActive && runOverHidden && runOverHideTemp)
                || (pluggedIn && runOverHidden && chargeAodEnabled)) {
            active = true;
        } else if (runOverHidden && scheduleEnabled) {
            SimpleDateFormat fmt = new SimpleDateFormat("HHmm", Locale.ENGLISH);
            // Formatting as HHmm and parsing gives a number comparable with sleepStart and
            // sleepEnd, for example 9:05 becomes 905.
            int now = Integer.valueOf(fmt.format(new Date()));

            if (sleepEnd > sleepStart && now >= sleepStart && now <= sleepEnd) {
                active = true;
            } else if (sleepEnd < sleepStart && (now >= sleepStart || now <= sleepEnd)) {
                active = true;
            }
        }

        return active;
    }

    /**
     * Every code is handled on the main looper and the method always returns true, so unknown
     * codes are swallowed too.
     */
    @Override
    public final boolean handleMessage(Message msg) {
        String key;
        switch (msg.what) {
            case MSG_SETTINGS_CHANGED:
                loadSettings();
                break;
            case MSG_EDGE_ACTIVATE:
                // isAodOn is false unless runOverAod, and excludedPackages is built only on that
                // branch of loadSettings, so passing this guard also means the set exists.
                if (!isAodOn() || aodDisabled) break;
                postDisplayState(true);
                currentTitle = null;
                currentPackage = null;
                if (msg.getData().containsKey("pack") && msg.getData().getString("pack") != null) {
                    currentPackage = msg.getData().getString("pack");
                }
                if (msg.getData().containsKey("key") && msg.getData().getString("key") != null) {
                    currentKey = msg.getData().getString("key");
                }
                // Only presence is tested; any value, even an empty string, counts as a request.
                reminderRequested = msg.getData().containsKey("reminder");
                boolean mixerNotification = msg.getData().containsKey("mixer");
                reminderActive = true;
                // When suppressReminder is set, this activation does not arm timers or wake locks.
                if (!suppressReminder) {
                    // Cancels any earlier hide so the new notification gets its full timeout.
                    reminderHandler.removeCallbacks(hideReminderTask);
                    reminderDelay = 0;
                    SettingsManager prefs = PrefsProvider.get(getApplicationContext());
                    int timeoutSeconds = 0;
                    // HashSet.contains tolerates a null currentPackage, which then counts as a
                    // normal package.
                    boolean isSpecialPackage = excludedPackages.contains(currentPackage);

                    if (!isSpecialPackage) {
                        if (msg.getData().containsKey("title")) {
                            currentTitle = msg.getData().getString("title");
                        }

                        int defaultTime = prefs.getInt("default_time", 8);
                        // A per-package "<pack>_time" value overrides default_time, for example no
                        // override and the default 8 gives 8 seconds.
                        timeoutSeconds = prefs.getInt(currentPackage + "_time", defaultTime);
                        // Values of 600 seconds or more become 0, which below means no timed hide
                        // and a 3,000,000 ms (50 minute) wake lock.
                        if (timeoutSeconds > 599) timeoutSeconds = 0;

                        // Example: 8 seconds gives 8000 ms, but with a "reminder" request and the
                        // default lighting time it becomes 5000 ms.
                        reminderDelay = reminderRequested ? lightingDuration : timeoutSeconds * 1000;
                        excludeFromReminder = prefs.getBoolean(currentPackage + "_excludeFromReminder", false);

                    } else if (currentPackage.equals("truecharge")) {
                        // runChargeFullTime is stored in minutes, so the default 1 gives 60
                        // seconds.
                        timeoutSeconds = prefs.getInt("runChargeFullTime", 1) * 60;
                        reminderDelay = reminderRequested ? lightingDuration : timeoutSeconds * 1000;

                    } else if (currentPackage.equals("falsecharge")) {
                        timeoutSeconds = prefs.getInt("runChargeFullTime", 1) * 60;
                        reminderDelay = reminderRequested ? lightingDuration : timeoutSeconds * 1000;

                    } else if (currentPackage.equals("runAfteroff") && minuteModeEnabled) {
                        // This branch sets only the seconds; reminderDelay stays 0, so
                        // MSG_USER_PRESENT later treats it as having no delay.
                        timeoutSeconds = prefs.getInt("aminuteTime", 1) * 60;
                    }

                    if (msg.getData().containsKey("tapToShow")) {
                        // Overrides every earlier choice, so tap-to-show always gets a 10 second
                        // window, or lightingDuration when a reminder was requested.
                        timeoutSeconds = 10;
                    }

                    if (timeoutSeconds != 0) {
                        // The same value both holds the wake locks and schedules hideReminderTask,
                        // so the screen hold and the hide end together.
                        int acquireTimeout = reminderRequested ? lightingDuration : timeoutSeconds * 1000;
                        acquireWakeLocks(acquireTimeout);
                        reminderHandler.postDelayed(hideReminderTask, acquireTimeout);
                    } else {
                        acquireWakeLocks(3000000);
                    }

                    scheduleRedraw();
                    // Mixer notifications refresh the display but do not mark a reminder as shown,
                    // so resetReminder will not send MSG_REMINDER_SHOW for them.
                    if (!mixerNotification) {
                        SettingsManager.getInstance(getApplicationContext()).setNliChanged(MSG_EDGE_ACTIVATE);
                        reminderShown = true;
                    }
                } else {
                    // Even while suppressed, the title of a normal package is kept, then the
                    // one-shot flag is cleared.
                    if (!excludedPackages.contains(currentPackage) && msg.getData().containsKey("title")) {
                        currentTitle = msg.getData().getString("title");
                    }
                    suppressReminder = false;
                    postDisplayState(false);
                    break;
                }
                suppressReminder = false;
                postDisplayState(false);
                break;
            case MSG_REMINDER_SHOW:
                // Makes the next MSG_EDGE_ACTIVATE take the suppressed branch.
                suppressReminder = true;
                break;
            case MSG_SCREEN_OFF:
                // Marks that a reminder may follow; a redraw is scheduled only when the device AOD
                // is on, this app is enabled and no reminder is currently showing.
                reminderPending = true;
                if (isAodOn() && !aodDisabled && !reminderActive) {
                    scheduleRedraw();
                }
                break;
            case MSG_USER_PRESENT:
                if (!isAodOn() || aodDisabled) break;
                // Three outcomes: no delay signals MSG_SCREEN_OFF only if a reminder is active, an
                // excluded package always signals it, and otherwise a bundle is sent.
                if (reminderDelay == 0) {
                    if (reminderActive) {
                        SettingsManager.getInstance(getApplicationContext()).setNliChanged(MSG_SCREEN_OFF);
                    }
                } else if (excludeFromReminder) {
                    SettingsManager.getInstance(getApplicationContext()).setNliChanged(MSG_SCREEN_OFF);
                } else {
                    Bundle reminderBundle = new Bundle();
                    // Remind time is the hold plus the reminder timeout, for example 8000 + 5000 =
                    // 13000 ms.
                    reminderBundle.putInt("remindAfter", reminderDelay + reminderTimeout);
                    SettingsManager.getInstance(getApplicationContext()).setNliBundleChanged(MSG_USER_PRESENT, reminderBundle);
                }
                break;
            case MSG_SCREEN_ON:
                // Clears the flag MSG_SCREEN_OFF set, then redraws under the same conditions.
                reminderPending = false;
                if (isAodOn() && !aodDisabled && !reminderActive) {
                    scheduleRedraw();
                }
                break;
            case MSG_HIDE_REMINDER:
                // Ignored when no reminder is active, so a late hide cannot clear a newer idle
                // state.
                if (reminderActive) {
                    resetReminder();
                }
                break;
            case MSG_NOTIFICATION_RESTORED:
                // Arrives through onSharedPreferenceChanged, where optString yields an empty
                // string for a missing field, so the key is not null on that path.
                key = msg.getData().getString("key");
                // Only the notification currently lit clears the reminder; others are ignored
                // here.
                if (key.equals(currentKey)) {
                    postDisplayState(true);
                    SettingsManager.getInstance(getApplicationContext()).setNliChanged(MSG_SCREEN_OFF);
                    resetReminder();
                }
                // A sticker whose tag matches the restored key is hidden at once, and any delayed
                // hide is dropped first so only one is queued.
                if (stickerMode && reminderView != null && reminderView.isAttachedToWindow() &&
                        reminderView.getTag() != null && key.equals(reminderView.getTag().toString())) {
                    messageHandler.removeMessages(MSG_HIDE_STICKER);
                    messageHandler.sendEmptyMessage(MSG_HIDE_STICKER);
                }
                break;
            case MSG_HIDE_STICKER:
                try {
                    // Stops and detaches but keeps reminderView, so the next
                    // MSG_WINDOW_FLAGS_CHANGED can attach the same view again.
                    if (reminderView != null) {
                        reminderView.stop();
                        if (reminderView.isAttachedToWindow()) {
                            ((WindowManager) getSystemService(WINDOW_SERVICE)).removeViewImmediate(reminderView);
                        }
                    }
                } catch (Exception ignored) {}
                break;
            case MSG_WINDOW_FLAGS_CHANGED:
                Bundle data = msg.getData();
                // Nothing is shown while the app is disabled or sticker mode is off, or when
                // ScreenState.isInteractive returns false.
                if (aodDisabled || !stickerMode || !ScreenState.isInteractive(this)) break;
                try {
                    // An attached sticker is updated in place and its hide timer is not restarted.
                    if (reminderView != null && reminderView.isAttachedToWindow()) {
                        reminderView.setTag(data.getString("key", data.getString("pack", "com.zenravia.aoe")));
                        if (reminderView != null) {
                            reminderView.updateContent(data.getInt("icon", 0), data.getString("title", ""),
                                    "       " + data.getString("text", ""), data.getString("pack", "com.zenravia.aoe"));
                        }
                    } else if (reminderView != null) {
                        // The tag falls back from the notification key to the package name to the
                        // app's own package, and MSG_NOTIFICATION_RESTORED compares it later.
                        reminderView.setTag(data.getString("key", data.getString("pack", "com.zenravia.aoe")));
                        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                        messageHandler.removeMessages(MSG_HIDE_STICKER);
                        // Restarts the auto-hide so each newly attached sticker stays for 8000 ms.
                        messageHandler.sendEmptyMessageDelayed(MSG_HIDE_STICKER, 8000);
                        if (params != null) {
                            // In the two landscape rotations the strip is twice the status bar
                            // height, for example 66 px becomes 132 px.
                            int rotation = wm.getDefaultDisplay().getRotation();
                            if (rotation == Surface.ROTATION_270 || rotation == Surface.ROTATION_90) {
                                params.height = getStatusBarHeight(this) * 2;
                            } else {
                                params.height = getStatusBarHeight(this);
                            }
                        }
                        reminderView.setContent(data.getInt("icon", 0), data.getString("title", ""),
                                "       " + data.getString("text", ""), data.getString("pack", "com.zenravia.aoe"));
                        // Adds using params from loadSettings; if params is null or addView
                        // throws, the exception is swallowed and no sticker appears.
                        wm.addView(reminderView, params);
                    }
                } catch (Exception ignored) {}
                break;
            case MSG_THEME_CHANGED:
                // Refreshes only the disabled flag, straight from default shared preferences,
                // without a full loadSettings.
                aodDisabled = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("isDisabled_boolean", false);
                break;
        }
        return true;
    }

    /**
     * Reads settings into fields, rebuilds the dim view on API 28 and later, and when AOD features
     * are on also builds the settings keys, checks charging, reads the display state, re-registers
     * the broadcast receiver and posts start-up tasks. It must run after onServiceConnected has
     * created mainHandler.
     */
    public final void loadSettings() {
        SettingsManager prefs = PrefsProvider.get(getApplicationContext());

        aodDisabled = prefs.getBoolean("isDisabled_boolean", false);
        String runMode = prefs.getString("run_string", "manually,notifications,");
        // split drops trailing empty strings, so the default "manually,notifications," gives the
        // set {manually, notifications}.
        HashSet modeSet = new HashSet(Arrays.asList(runMode.split(",")));
        boolean alwaysMode = modeSet.contains("always");
        boolean aminuteMode = modeSet.contains("aminute");
        minuteModeEnabled = aminuteMode;

        boolean isAodPlus = prefs.getBoolean("isAodPlus", false);
        int aodPlusFlag = (isAodPlus || prefs.getBoolean("isAodPlus", false)) ? 1 : 0;

        runOverTap = prefs.getBoolean("RunOverAODTAP", false);

        boolean hided = prefs.getBoolean("RunOverAODHIDED", false);
        // AOD-plus turns on hidden mode even when RunOverAODHIDED is false.
        runOverHidden = hided || (aodPlusFlag == 1);

        boolean aodRun = prefs.getBoolean("RunOverAOD", false);
        // Any one of the four options is enough to count as running over AOD, and that gates the
        // whole block below and isAodOn.
        runOverAod = aodRun || hided || runOverHidden || runOverTap;
        if (Build.VERSION.SDK_INT >= 28) {
            addDimView();
        }
        if (runOverAod) {
            prefs = PrefsProvider.get(getApplicationContext());
            aodDisabled = prefs.getBoolean("isDisabled_boolean", false);

            String runModePlus = prefs.getString("run_string", "manually,notifications,");
            HashSet modeSetPlus = new HashSet(Arrays.asList(runModePlus.split(",")));
            boolean alwaysModePlus = modeSetPlus.contains("always");
            boolean aminuteModePlus = modeSetPlus.contains("aminute");
            minuteModeEnabled = aminuteModePlus;

            boolean isAodPlusPlus = prefs.getBoolean("isAodPlus", false);
            int aodPlusFlagPlus = (isAodPlusPlus || prefs.getBoolean("isAodPlus", false)) ? 1 : 0;

            runOverTap = prefs.getBoolean("RunOverAODTAP", false);

            boolean hidedPlus = prefs.getBoolean("RunOverAODHIDED", false);
            runOverHidden = hidedPlus || (aodPlusFlagPlus == 1);

            boolean aodRunPlus = prefs.getBoolean("RunOverAOD", false);
            runOverAod = aodRunPlus || hidedPlus || runOverHidden || runOverTap;

            runOverHideTemp = prefs.getBoolean("RunOverAODHIDETemp", false);
            chargeAodEnabled = prefs.getBoolean("isAodCharge", false);
            afterLockEnabled = prefs.getBoolean("isAodAfterLock", false) && aodPlusFlagPlus == 1;
            aminuteEnabled = prefs.getBoolean("isAodAminute", false) && aodPlusFlagPlus == 1;
            scheduleEnabled = prefs.getBoolean("isAodSchedule", false);

            if (runOverHidden && scheduleEnabled) {
                // Stored as "HH:mm"; removing the colon gives the HHmm integer used by
                // isAodScheduleActive, for example "10:00" becomes 1000.
                sleepStart = Integer.valueOf(prefs.getString("aod_sleep_start", "23:00").replace(":", ""));
                sleepEnd = Integer.valueOf(prefs.getString("aod_sleep_end", "10:00").replace(":", ""));
            }

            // Stored in seconds and kept in milliseconds, for example 5 gives 5000.
            reminderTimeout = prefs.getInt("reminderTime", 5) * 1000;
            lightingDuration = prefs.getInt("reminderLightingTime", 5) * 1000;
            notifyReminder = prefs.getBoolean("notyReminder", true);
            chargeFullReminder = prefs.getBoolean("runChargeFull", true);
            afterLockDelay = prefs.getInt("aodAfterLockMinutes", 60000);
            // Used as dimPercent in onDisplayChanged, where dimAmount = 1 - dimPercent/255, so the
            // default 75 gives about 0.706.
            dimPercent = prefs.getInt("aoddimamount", 75);
            dimEnabled = prefs.getBoolean("isAodDim", false);

            // Build the vendor AOD setting keys
            StringBuilder lcdOffChars = new StringBuilder("marznkosryavwlxaeyzoidmando");
            // Deletes the characters at indexes 5, 7, 9, 11, 13 and 15 in turn, each index counted
            // after the previous deletion, so the positions refer to the shrinking string.
            lcdOffChars.deleteCharAt(5);
            lcdOffChars.deleteCharAt(7);
            lcdOffChars.deleteCharAt(9);
            lcdOffChars.deleteCharAt(11);
            lcdOffChars.deleteCharAt(13);
            lcdOffChars.deleteCharAt(15);
            char[] lcdOffArray = lcdOffChars.toString().toCharArray();
            char temp;
            // Reverses in place the span from index 4 up to six places before the end; the two
            // indexes meet in the middle.
            for (int i = 4, j = lcdOffArray.length - 6; j > i; --j, ++i) {
                temp = lcdOffArray[i];
                lcdOffArray[i] = lcdOffArray[j];
                lcdOffArray[j] = temp;
            }
            // Keeps characters 4 to 15, a 12-character name that is regrouped with underscores
            // below.
            aodSettingKey = new String(lcdOffArray).substring(4, 16);

            StringBuilder tapChars = new StringBuilder("marzemfitjedkomdroapmando");
            // Same steps as above with deletion indexes 6, 8, 10, 13 and 15, each counted after
            // the previous deletion.
            tapChars.deleteCharAt(6);
            tapChars.deleteCharAt(8);
            tapChars.deleteCharAt(10);
            tapChars.deleteCharAt(13);
            tapChars.deleteCharAt(15);
            char[] tapArray = tapChars.toString().toCharArray();
            for (int i = 4, j = tapArray.length - 6; j > i; --j, ++i) {
                temp = tapArray[i];
                tapArray[i] = tapArray[j];
                tapArray[j] = temp;
            }
            // Keeps characters 4 to 14, an 11-character name.
            tapSettingKey = new String(tapArray).substring(4, 15);

            pluggedIn = false;
            // Reset first so that without charge AOD the flag stays false; the battery state is
            // read only when it matters.
            if (runOverHidden && chargeAodEnabled) {
                Intent batteryIntent;
                int chargePlug = 0;
                if (Build.VERSION.SDK_INT >= 33) {
                    // A null receiver returns the current sticky battery broadcast without
                    // registering anything.
                    batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED), Context.RECEIVER_EXPORTED);
                } else {
                    batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                }

                if (batteryIntent != null) {
                    // Gives -1 when the extra is missing, and chargePlug stays 0 when no intent
                    // comes back; neither counts as plugged.
                    chargePlug = batteryIntent.getIntExtra("plugged", -1);
                }
                // Any plug value of 1, 2 or 4 sets pluggedIn.
                boolean usbCharge = chargePlug == 1;
                boolean acCharge = chargePlug == 2;
                boolean wirelessCharge = chargePlug == 4;
                pluggedIn = wirelessCharge || acCharge || usbCharge;
            }

            // Rebuilt on each reload; handleMessage checks edge activations against these names.
            String[] excludedArray = new String[]{"runAfteroff", "runCharge", "runHeadset", "wallpaper", "truecharge", "falsecharge", "music"};
            excludedPackages = new HashSet(Arrays.asList(excludedArray));

            // Splits the 12-character name into 4, 6 and the rest and joins the parts with
            // underscores, giving 14 characters.
            String _t = aodSettingKey.substring(0, 4);
            String _k = aodSettingKey.substring(4, 10);
            aodSettingKey = _t + "_" + _k + "_" + aodSettingKey.substring(10, aodSettingKey.length());
            // The tap name is split 3, 4 and the rest in the same way.
            tapSettingKey = tapSettingKey.substring(0, 3) + "_" + tapSettingKey.substring(3, 7) + "_" + tapSettingKey.substring(7, tapSettingKey.length());
            _k = tapSettingKey.substring(0, 3);
            "Switch".toLowerCase();
            // Index 11 is the second inserted underscore (4 + 1 + 6), so the copied suffix keeps
            // its leading underscore.
            lcdOffKey = "enable_ext_display" + aodSettingKey.substring(11, aodSettingKey.length()) + "_lcd_off";

            DisplayManager dm = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
            if (dm != null) {
                // States are compared as Display constants, matching onDisplayChanged.
                displayState = dm.getDisplay(0).getState();
            }

            // screenActive is true whenever the display is not fully on, the same rule
            // onDisplayChanged applies.
            screenActive = displayState != Display.STATE_ON;
            inDoze = displayState == Display.STATE_DOZE;
            // Any earlier registration is removed first, so registerScreenReceiver registers
            // afresh.
            unregisterScreenReceiver();
            registerScreenReceiver();
            // Job codes 0 and 9 are queued for the main looper after the current settings are in
            // place.
            mainHandler.post(new PendingTimeoutTask(this, 0));
            mainHandler.post(new PendingTimeoutTask(this, 9));

            // Hidden mode with temporary hiding is announced through SettingsManager with code
            // 10011.
            if (runOverHidden && runOverHideTemp) {
                SettingsManager.getInstance(getApplicationContext()).setNliChanged(10011);
            }
        }

        // Uses whichever prefs object is current, the one re-read in the AOD block when that block
        // ran.
        stickerMode = prefs.getBoolean("isticker", false);
        if (stickerMode) {
            unregisterScreenReceiver();
            SettingsManager enhancedPrefs = PrefsProvider.get(this);
            stickerMode = enhancedPrefs.getBoolean("isticker", false);
            aodDisabled = enhancedPrefs.getBoolean("isDisabled_boolean", false);
            int statusBarHeight = getStatusBarHeight(this);

            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            // A view that already exists is stopped, detached and removed, then replaced below, so
            // a newly saved ticker_style shows on the next sticker.
            if (reminderView != null) {
                try {
                    reminderView.stop();
                    reminderView.detach(this);
                    wm.removeViewImmediate(reminderView);
                } catch (Exception ignored) {
                }
            }

            Point realSize = new Point();
            // realSize is filled but the sticker width comes from MATCH_PARENT, not from this
            // size.
            wm.getDefaultDisplay().getRealSize(realSize);

            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    statusBarHeight,
                    2032,
                    8 | 16 | 256 | 512 | 1024 | 262144 | 524288,
                    -3
            );
            params.windowAnimations = 0;
            if (Build.VERSION.SDK_INT >= 30) {
                WindowParamsCompat.applyApi30(params);
            }
            params.gravity = 51;

            // The view is created but not attached; MSG_WINDOW_FLAGS_CHANGED adds it with params
            // when the first sticker arrives.
            reminderView = new ReminderView(this);
            reminderView.setFitsSystemWindows(false);
            reminderView.setVisibility(View.VISIBLE);
            reminderView.setGravity(Gravity.CENTER_VERTICAL);
        }
    }

    /**
     * Removes any earlier dim view, then builds full real-screen layout params and a transparent
     * View; the view is not added to the window manager here.
     */
    public final void addDimView() {
        removeDimView();
        WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
        Point realSize = new Point();

        wm.getDefaultDisplay().getRealSize(realSize);
        int screenWidth = realSize.x;
        int screenHeight = realSize.y;
        int sdkVersion = Build.VERSION.SDK_INT;
        // Uses the real display size, which includes system bar areas, so the layout can span the
        // whole panel.
        this.dimParams = new WindowManager.LayoutParams(screenWidth, screenHeight, 2032, (262144 | 8 | 16 | 1024 | 256 | 512 | 524288 | 2097152), -3);
        this.dimParams.windowAnimations = 0;
        if (sdkVersion >= 30) {
            WindowParamsCompat.applyApi30(this.dimParams);
        }
        this.dimParams.gravity = 51;

        if (this.dimView == null) {
            this.dimView = new View(this);
        }

        this.dimView.setSystemUiVisibility(1792 | (4 | 2 | 1 | 4096));

        this.dimView.setLayerType(2, null);
        this.dimView.setFitsSystemWindows(false);
        this.dimView.setVisibility(View.VISIBLE);
        this.dimView.setBackgroundColor(0);
        try {
            // Drops any pending panelHandler work, such as the delayed code 0 from
            // onDisplayChanged, so it cannot act on the view replaced above.
            this.panelHandler.removeCallbacksAndMessages(null);
        } catch (Exception ignored) {

        }
    }

    /**
     * Reads vendor settings to decide whether the device's own AOD is on; the vendor flags are
     * exclusive because onServiceConnected sets at most one. Returns false when runOverAod is off,
     * when no vendor flag is set, since mode stays 0, or when any read throws.
     */
    public final boolean isAodOn() {
        boolean result = false;

        if (runOverAod) {
            try {
                ContentResolver resolver = getApplicationContext().getContentResolver();
                int mode = 0;

                // Read primary mode setting
                if (samsungAodPresent) {
                    // Depending on the vendor flag, the mode comes from a System setting, from the
                    // Secure setting named by aodSettingKey, or from lcdOffKey.
                    mode = Settings.System.getInt(resolver, "aod_mode", 0);
                } else if (xiaomiAodPresent || googleAodPresent || oneplusDevice) {
                    mode = Settings.Secure.getInt(resolver, aodSettingKey, 0);
                } else if (lgDevice) {
                    mode = Settings.Secure.getInt(resolver, lcdOffKey, 0);
                }

                // Read secondary mode settings
                int tapMode = 0;
                // Vendors without these settings keep 0 here, so only mode decides for them.
                int startTime = 0;
                int endTime = 0;

                // For the first vendor, a tap-to-show mode or any start or end time means the AOD
                // is not permanently on.
                if (samsungAodPresent) {
                    tapMode = Settings.System.getInt(resolver, "aod_tap_to_show_mode", 0);
                    startTime = Settings.System.getInt(resolver, "aod_mode_start_time", 0);
                    endTime = Settings.System.getInt(resolver, "aod_mode_end_time", 0);
                } else if (xiaomiAodPresent) {
                    tapMode = Settings.Secure.getInt(resolver, tapSettingKey, 0);
                }

                // Determine AOD state
                if (samsungAodPresent) {
                    // Samsung checks specific conditions
                    if (mode == 1 && tapMode == 0 && startTime == 0 && endTime == 0) {
                        // Requires mode 1 with no tap mode and no schedule, for example mode 1
                        // with a start time of 0 and an end time of 700 gives false.
                        result = true;
                    }
                } else {
                    // Other vendors use a simpler check
                    if (mode == 1 && tapMode == 0) {
                        // mode must equal exactly 1; other non-zero values also count as off.
                        result = true;
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    /**
     * Always unregisters first so the same receiver is never registered twice. Without a
     * recognised vendor the filter stays empty but is still registered and the flag is set.
     */
    public final void registerScreenReceiver() {
        unregisterScreenReceiver();
        IntentFilter iFilter = new IntentFilter();
        if (samsungAodPresent || xiaomiAodPresent || googleAodPresent || oneplusDevice || lgDevice) {
            iFilter.addAction(Intent.ACTION_SCREEN_OFF);
            iFilter.addAction(Intent.ACTION_USER_PRESENT);
            // Notification reminders and charge-full reminders each add their own custom action
            // only when enabled.
            if (notifyReminder) {
                iFilter.addAction("com.zenravia.aoe.REMINDER_POSTED");
            }
            if (chargeFullReminder) {
                iFilter.addAction("com.zenravia.aoe.falsecharge");
            }
            if (runOverHidden && chargeAodEnabled) {
                iFilter.addAction(Intent.ACTION_POWER_CONNECTED);
                iFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
            }
            if (aminuteEnabled || afterLockEnabled) {
                // Minute ticks are needed only by the per-minute and after-lock features.
                iFilter.addAction(Intent.ACTION_TIME_TICK);
            }
        }
        try {
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(this.screenReceiver, iFilter, Context.RECEIVER_EXPORTED);
            } else {
                // Below API 33 no export flag exists in this call, so the two-argument form is
                // used.
                registerReceiver(this.screenReceiver, iFilter);
            }

            receiverRegistered = true;
        } catch (Exception ignored) {
        }
    }

    /**
     * Unlock clean-up (USER_PRESENT): the edge lighting and the doze surface leave the screen; the
     * ticker sticker stays, since it is meant for the unlocked phone.
     */
    public final void onUserPresent() {
        Eo2 overlay = lockOverlay;
        if (overlay != null) {
            overlay.dismiss();
        }
        overlayActive = false;
        if (aodSurface != null && aodSurface.isAttachedToWindow()) {
            try {
                ((WindowManager) getSystemService(WINDOW_SERVICE)).removeViewImmediate(aodSurface);
            } catch (Exception ignored) {}
        }
    }

    /**
     * Paired with acquireWakeLocks, which cancels this task, so calling order decides whether a
     * check is still pending.
     */
    public final void scheduleCheck() {
        mainHandler.postDelayed(periodicTask, 100);
    }

    public final void postRefresh() {
        mainHandler.post(refreshTask);
    }

    /**
     * The flag is cleared even when unregistering was skipped; an exception leaves it unchanged.
     */
    public final void unregisterScreenReceiver() {
        try {
            if (receiverRegistered)
                unregisterReceiver(screenReceiver);
            receiverRegistered = false;
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
        if (accessibilityEvent.getEventType() == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED) {
            // Content-change events act as a cheap retry point for a receiver registration that
            // failed or was cleared.
            if (!this.receiverRegistered) {
                registerScreenReceiver();
            }
        }
    }

    /**
     * Same teardown as onUnbind except for the preference listener, and the wake locks are also
     * released; clearing overlayActive first lets later one-second wake lock requests go through.
     */
    @Override
    public final void onDestroy() {
        DisplayManager dm = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
        if (dm != null) {
            // Stops display callbacks before the views they would touch are removed.
            dm.unregisterDisplayListener(this);
        }
        overlayActive = false;
        removeLockOverlay();
        removeReminderView();
        removeDimView();
        if (panelHandler != null) panelHandler.removeCallbacksAndMessages(null);
        if (messageHandler != null) messageHandler.removeCallbacksAndMessages(null);
        if (mainHandler != null) mainHandler.removeCallbacksAndMessages(null);
        if (reminderHandler != null) reminderHandler.removeCallbacksAndMessages(null);
        try {
            if (partialWakeLock != null && partialWakeLock.isHeld()) partialWakeLock.release();
            if (drawWakeLock != null && drawWakeLock.isHeld()) drawWakeLock.release();
        } catch (Exception ignored) {
        }
        unregisterScreenReceiver();
        super.onDestroy();
    }

    @Override
    public final void onDisplayAdded(int displayId) {
    }

    /**
     * Only display 0 is tracked. The first block hides or rebuilds the dim view on on/off
     * transitions; when runOverAod is set, the second block sets up the dim surface on doze entry
     * and clears the reminder on doze exit.
     */
    @Override
    public final void onDisplayChanged(int displayId) {
        if (displayId == 0) {
            DisplayManager dm = (DisplayManager) this.getSystemService(Context.DISPLAY_SERVICE);
            int newState = dm.getDisplay(0).getState();
            // Folding suspend into doze makes the two count as one state, so a doze to suspend
            // change is not treated as a transition.
            if (newState == Display.STATE_DOZE_SUSPEND) {
                newState = Display.STATE_DOZE;
            }
            inDoze = (newState == Display.STATE_DOZE);
            // The old state is checked against both doze constants because displayState may still
            // hold either.
            boolean oldDoze = (displayState == Display.STATE_DOZE || displayState == Display.STATE_DOZE_SUSPEND);
            // The first block below records the new state, so the doze block compares with this.
            int oldState = displayState;

            if (newState != displayState) {
                // On to off: pending panel messages are cancelled and the dim view is made
                // transparent and invisible, not removed.
                if (displayState == Display.STATE_ON && newState == Display.STATE_OFF) {
                    displayState = newState;
                    try {
                        if (dimView != null) {
                            panelHandler.removeCallbacksAndMessages(null);
                            dimView.setBackgroundColor(Color.TRANSPARENT);
                            dimView.setVisibility(View.INVISIBLE);
                        }
                    } catch (Exception ignored) {
                    }
                } else if (displayState != Display.STATE_ON && newState == Display.STATE_ON) {
                    displayState = newState;
                    if (dimView != null) {
                        // Off to on: an existing dim view gets panelHandler code 0 after 2000 ms;
                        // a missing one is rebuilt.
                        panelHandler.sendEmptyMessageDelayed(0, 2000);
                    } else {
                        addDimView();
                    }
                } else if (!oldDoze && inDoze) {
                    displayState = newState;
                } else if (oldDoze && !inDoze) {
                    displayState = newState;
                }
            }

            // True for off and doze states, false only when the display is fully on.
            screenActive = (newState != Display.STATE_ON);

            if (runOverAod && newState != oldState) {
                if (oldState == 2 && newState != 2) {
                    displayState = newState;
                }
                if (!oldDoze && newState == 2) {
                    displayState = newState;

                    // The refresh, the dropped reminder callbacks and the new check run only when
                    // ScreenState.isInteractive returns true. Leaving doze is the block below, whose
                    // resetReminder tells Nli the reminder is over.
                    if (ScreenState.isInteractive(this)) {
                        postRefresh();
                        reminderHandler.removeCallbacksAndMessages(null);
                        reminderActive = false;
                        scheduleCheck();
                    }
                }
                if (!oldDoze && inDoze) {
                    displayState = newState;
                    inDoze = true;
                    // The counter restarts at every doze entry.
                    idleCounter = 0;
                    if (!aodDisabled) {

                        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
                        if (wm != null) {
                            if (this.aodSurface != null && this.aodSurface.isAttachedToWindow()) {
                                WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) this.aodSurface.getLayoutParams();
                                if (layoutParams != null) {
                                    if (this.dimEnabled) {
                                        // dimAmount = 1 - dimPercent/255, for example 75 gives
                                        // about 0.706, 255 gives 0 and 0 gives 1.0.
                                        layoutParams.dimAmount = 1.0f - ((float) this.dimPercent * 0.003921569f);
                                    } else {
                                        layoutParams.dimAmount = 0.0f;
                                    }
                                    try {
                                        wm.updateViewLayout(this.aodSurface, layoutParams);
                                    } catch (Exception ignored) {
                                    }
                                }
                            } else {
                                // With no surface, job 0 is posted to create one; with a detached
                                // surface, it is made transparent and visible and added with
                                // dimLayoutParams.
                                try {
                                    if (this.aodSurface == null) {
                                        this.mainHandler.post(new PendingTimeoutTask(this, 0));
                                    } else {
                                        this.aodSurface.setBackgroundColor(0);
                                        this.aodSurface.setVisibility(View.VISIBLE);
                                        if (this.dimEnabled) {
                                            this.dimLayoutParams.dimAmount = 1.0f - ((float) this.dimPercent * 0.003921569f);
                                        } else {
                                            this.dimLayoutParams.dimAmount = 0.0f;
                                        }
                                        wm.addView(this.aodSurface, this.dimLayoutParams);
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        }
                        scheduleRedraw();
                        // With after-lock enabled, dimTimeoutTask follows one second after doze
                        // entry.
                        if (this.afterLockEnabled) {

                            this.mainHandler.postDelayed(this.dimTimeoutTask, 1000L);
                        }
                    }
                }
                if (oldDoze && !inDoze) {
                    displayState = newState;
                    WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
                    // Dim is removed only when wasDimmed is set, so the surface becomes clear as
                    // the screen wakes.
                    if (wasDimmed) {
                        View v = aodSurface;
                        if (v != null) {
                            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) v.getLayoutParams();
                            if (lp != null) {
                                lp.dimAmount = 0.0F;
                                wm.updateViewLayout(aodSurface, lp);
                            }
                        }
                    }
                    inDoze = false;
                    // Pending hides are dropped before resetReminder so none can fire after the
                    // reset.
                    reminderHandler.removeCallbacksAndMessages(null);
                    resetReminder();
                    postRefresh();
                }
            }
        }
    }

    @Override
    public final void onDisplayRemoved(int displayId) {
    }

    @Override
    public final void onInterrupt() {
    }

    /**
     * Order matters: handlers first, because loadSettings posts to mainHandler; then wake locks,
     * the display listener and vendor detection, because loadSettings and isAodOn read the vendor
     * flags; settings load last.
     */
    @Override
    public final void onServiceConnected() {
        mainHandler = new Handler(Looper.getMainLooper());
        reminderHandler = new Handler(Looper.getMainLooper());
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        try {
            // Non-reference-counted locks make repeated acquire calls re-arm one hold instead of
            // stacking.
            partialWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "aoee:partial");
            partialWakeLock.setReferenceCounted(false);
            drawWakeLock = pm.newWakeLock(128 | 0x40000000, "aoee:draw");
            drawWakeLock.setReferenceCounted(false);
        } catch (Exception ignored) {
        }

        // A null Handler means callbacks arrive on this thread's looper, the main thread here.
        DisplayManager dm = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
        if (dm != null) {
            dm.registerDisplayListener(this, null);
        }

        // Only the first matching manufacturer prefix, compared case-insensitively, sets a flag,
        // which keeps the vendor flags exclusive.
        String manufacturer = Build.MANUFACTURER;

        if (manufacturer.regionMatches(true, 0, "samsung", 0, 7)) {
            PackageManager pm2 = this.getPackageManager();
            try {
                // getPackageInfo throws NameNotFoundException when the package is absent, which
                // decides the flag.
                pm2.getPackageInfo("com.samsung.android.app.aodservice", 128);
                samsungAodPresent = true;
            } catch (PackageManager.NameNotFoundException e3) {
                samsungAodPresent = false;
            }

        } else if (manufacturer.regionMatches(true, 0, "xiaomi", 0, 6)) {
            PackageManager pm3 = this.getPackageManager();
            try {
                pm3.getPackageInfo("com.miui.aod", 128);
                // For this vendor the package alone is not enough; API 29 or later is also
                // required.
                if (Build.VERSION.SDK_INT >= 29) {
                    xiaomiAodPresent = true;
                } else {
                    xiaomiAodPresent = false;
                }
            } catch (PackageManager.NameNotFoundException e4) {
                xiaomiAodPresent = false;
            }

        } else if (manufacturer.regionMatches(true, 0, "google", 0, 6)) {
            PackageManager pm4 = this.getPackageManager();
            try {
                pm4.getPackageInfo("com.google.intelligence.sense", 128);
                googleAodPresent = true;
            } catch (PackageManager.NameNotFoundException e5) {
                googleAodPresent = false;
            }

        } else if (manufacturer.regionMatches(true, 0, "huawei", 0, 6)) {
        } else if (manufacturer.regionMatches(true, 0, "oneplus", 0, 7)) {
            oneplusDevice = true;
        } else if (manufacturer.regionMatches(true, 0, "lg", 0, 2)) {
            lgDevice = true;
        } else if (manufacturer.regionMatches(true, 0, "lge", 0, 3)) {
            lgDevice = true;
        }
        // Registered before loadSettings so changes written during the first load are not missed.
        getApplicationContext().getSharedPreferences("settingsPref", MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this);
        loadSettings();
    }

    /**
     * Turns preference writes into Handler messages: SETTINGS_CHANGED sends 200, AS_CHANGED sends
     * a stored code, AS_BUNDLE_CHANGED sends a stored code with JSON fields copied into a Bundle,
     * and LAS_CHANGED goes to panelHandler.
     */
    @Override
    public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if (key.equals("SETTINGS_CHANGED")) {
            messageHandler.sendEmptyMessage(200);
        } else if (key.equals("AS_CHANGED")) {
            // The stored integer becomes the message code directly, and 10008 is used when none is
            // stored.
            int theme = prefs.getInt("AS_CHANGED_KEY", 10008);
            messageHandler.sendEmptyMessage(theme);
        } else if (key.equals("AS_BUNDLE_CHANGED")) {
            int edge = prefs.getInt("AS_BUNDLE_CHANGED_KEY", 10001);
            Message msg = messageHandler.obtainMessage(edge);
            // Without stored data no message is sent for AS_BUNDLE_CHANGED at all; malformed JSON
            // is swallowed the same way.
            String dataJson = prefs.getString("AS_BUNDLE_CHANGED_DATA", null);
            if (dataJson != null) {
                try {
                    JSONObject json = new JSONObject(dataJson);

                    Bundle bundle = new Bundle();
                    // Fields are copied with optString, so a field missing from the JSON arrives
                    // as an empty string; the flags mixer, reminder and tapToShow, which count by
                    // presence alone, are copied only when the JSON has them.
                    if (prefs.getInt("AS_BUNDLE_CHANGED_KEY", 10001) == MSG_EDGE_ACTIVATE) {
                        bundle.putString("pack", json.optString("pack"));
                        bundle.putString("title", json.optString("title"));
                        if (json.has("mixer")) bundle.putString("mixer", json.optString("mixer"));
                        bundle.putString("key", json.optString("key"));
                        if (json.has("reminder")) bundle.putString("reminder", json.optString("reminder"));
                        if (json.has("tapToShow")) bundle.putString("tapToShow", json.optString("tapToShow"));
                    } else if (prefs.getInt("AS_BUNDLE_CHANGED_KEY", 10001) == MSG_REMINDER_SHOW) {
                        bundle.putString("pack", json.optString("pack"));
                        bundle.putString("title", json.optString("title"));
                        bundle.putString("mixer", json.optString("mixer"));
                        bundle.putString("key", json.optString("key"));
                    } else if (prefs.getInt("AS_BUNDLE_CHANGED_KEY", 10001) == MSG_NOTIFICATION_RESTORED) {
                        bundle.putString("pack", json.optString("pack"));
                        bundle.putString("key", json.optString("key"));
                    } else if (prefs.getInt("AS_BUNDLE_CHANGED_KEY", 10001) == MSG_WINDOW_FLAGS_CHANGED) {
                        bundle.putString("pack", json.optString("pack"));
                        bundle.putString("key", json.optString("key"));
                        bundle.putString("title", json.optString("title"));
                        bundle.putString("text", json.optString("text"));
                        // optInt yields 0 for a missing icon.
                        bundle.putInt("icon", json.optInt("icon"));
                    }
                    msg.setData(bundle);
                    messageHandler.sendMessage(msg);
                } catch (JSONException ignored) {
                }
            }
        }

        // Checked separately rather than as another else branch, so it is tested for every key.
        if (key.equals("LAS_CHANGED")) {
            int reminderFlag = prefs.getInt("LAS_CHANGED_KEY", 10001);
            panelHandler.sendEmptyMessage(reminderFlag);
        }
    }

    /**
     * Mirrors onDestroy and also unregisters the preference listener that onServiceConnected
     * added, so no settings messages arrive after unbinding.
     */
    @Override
    public final boolean onUnbind(Intent intent) {
        DisplayManager dm = (DisplayManager) this.getSystemService(Context.DISPLAY_SERVICE);
        if (dm != null) {
            dm.unregisterDisplayListener(this);
        }
        overlayActive = false;
        removeLockOverlay();
        removeReminderView();
        removeDimView();
        if (panelHandler != null) {
            panelHandler.removeCallbacksAndMessages(null);
        }
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (reminderHandler != null) {
            reminderHandler.removeCallbacksAndMessages(null);
        }
        unregisterScreenReceiver();
        getApplicationContext().getSharedPreferences("settingsPref", MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
        return super.onUnbind(intent);
    }

    /**
     * Returns to the idle AOD state: a one-second wake lock, an optional MSG_REMINDER_SHOW signal,
     * cleared reminder fields, a reset overlay, a queued periodic check, then either a redraw or a
     * refresh, and finally the pending hide is cancelled.
     */
    public final void resetReminder() {
        // Runs before scheduleCheck because acquireWakeLocks cancels periodicTask, and the check
        // is queued again afterwards.
        acquireWakeLocks(1000);
        // The signal goes out only for a reminder that was shown and is still active, and
        // reminderShown is cleared so it is sent once.
        if (reminderShown && reminderActive) {
            SettingsManager.getInstance(getApplicationContext()).setNliChanged(MSG_REMINDER_SHOW);
            reminderShown = false;
        }
        reminderActive = false;
        currentPackage = null;
        Eo2 overlay = lockOverlay;
        if (overlay != null) {
            overlay.reset2();
            overlayActive = false;
        }
        scheduleCheck();
        if (isAodOn()) {
            postDisplayState(true);
        }
        // A redraw is chosen when the device AOD is on in hidden mode with temporary hiding,
        // charge AOD or after-lock; otherwise a refresh happens only when dimming is off.
        if (isAodOn() && runOverHidden && (runOverHideTemp || chargeAodEnabled || afterLockEnabled)
                && isAodOn()) {
            scheduleRedraw();
        } else if ((!runOverHidden || !isAodOn()) && !dimEnabled) {
            postRefresh();
        }
        // Cancelling here also covers calls from MSG_HIDE_REMINDER, so a queued hide cannot fire
        // after the reset.
        reminderHandler.removeCallbacks(hideReminderTask);
    }
}
