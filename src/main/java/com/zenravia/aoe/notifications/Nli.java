/*
 * Watches posted and removed notifications, plus charging, headset, music and always-on triggers,
 * and decides for each event whether to start a full-screen lighting effect on the overlay view,
 * launch the Ma activity, publish a JSON payload through SettingsManager, or queue the event in
 * pendingMap for later replay. Settings changes written to the settingsPref preferences are turned
 * into handler messages on the main looper, and handleMessage dispatches them. loadSettings
 * rebuilds every flag, app set and title map, so it must run before notifications are acted on;
 * onListenerConnected runs it first, and onNotificationPosted runs it again if it has not yet
 * completed. Reminders are armed by scheduleReminder, posted as notification 999713095 when
 * message 10001 arrives, and come back through onNotificationPosted, snoozing and
 * onNotificationRemoved. Most state is plain fields with no locking; only pendingFuture is guarded
 * by synchronizing on the service.
 */
package com.zenravia.aoe.notifications;

import tasks.ReminderController;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Icon;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.bumptech.glide.ScreenState;
import com.zenravia.aoe.R;
import com.zenravia.aoe.ui.Ma;
import com.zenravia.aoe.ui.glow.BroadcastRouter;
import com.zenravia.aoe.ui.v.Eo2;
import com.zenravia.aoe.widgets.NotiWidgetProvider;

import androidx.core.content.ContextCompat;
import prefs.PrefsProvider;

import observers.SettingsObserver;

import errors.ExceptionHandler;

import app.init.SettingsManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import notify.ClearStateFunction;
import notify.NotificationStateMapper;
import notify.NotificationsConsumer;
import notify.NotificationsSupplier;
import notify.PlaybackCallback;
import notify.SessionsChangedListener;

import org.json.JSONObject;

import androidx.core.app.NotificationCompat;

/**
 * Runs as the notification listener and is also the Handler.Callback for handler, the attach-state
 * listener for overlayView and the listener for the settingsPref preferences. Because handler is
 * bound to the main looper, every message, including those produced from preference changes, is
 * handled on the main thread.
 */
public class Nli extends NotificationListenerService implements Handler.Callback, View.OnAttachStateChangeListener, SharedPreferences.OnSharedPreferenceChangeListener {
    public static final int NONE = 0;
    public PowerManager.WakeLock wakeLock;
    /**
     * uiHandler is final and created here, so the uiHandler != null checks elsewhere always pass;
     * every message in this class is actually sent to and removed from handler, not uiHandler.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Main-looper handler whose callback is this service, so all message codes sent here end in
     * handleMessage. ensureHandler recreates it if it is ever null.
     */
    public Handler handler = new Handler(Looper.getMainLooper(), this);
    /**
     * pendingAction values: PA_PENDING replays a queued notification with isMusicCharge false,
     * PA_MUSIC replays it with isMusicCharge true, and PA_CHARGE sends checkPendingActions into
     * its charge branch instead. Zero means nothing is pending.
     */
    private static final int PA_PENDING = 1;
    private static final int PA_MUSIC = 2;
    private static final int PA_CHARGE = 3;
    public int pendingAction;
    /**
     * Maps notification key to package name for events that could not be shown yet. Insertion
     * order matters: checkPendingActions replays only the last entry. Created by loadSettings, so
     * it is null until the first settings load.
     */
    public LinkedHashMap<String, String> pendingMap;
    /**
     * Re-entry guard: set by checkPendingActions before it replays a pending entry and cleared at
     * the start of handleNotification.
     */
    public boolean handling;
    public Eo2 overlayView;
    /**
     * When true, the next attach of overlayView schedules the launch of pendingIntent;
     * onViewDetachedFromWindow and the deferral paths of launchNotiActivity clear it.
     */
    public boolean pendingAttach;
    public String pendingTitle, pendingText;
    /**
     * Set by message 10001 and cleared by 10002. While true, isUserActive reports true,
     * showOverlay does not restart the effect and queued activity launches are dropped.
     */
    public boolean isReminding;
    public Intent pendingIntent;
    /**
     * Package-name sets read from comma-separated settings strings; both contain the sentinel
     * entry dumy09 when the setting is unset.
     */
    public HashSet enabledApps,
            partialApps;
    public HashSet<String> blockedApps;
    public ArrayList queuedNotifications;
    /**
     * Maps a package name to "title::text" (written by isFiltered) and, for reminders, a
     * notification title to its text (written by handleReminderNoti); used to fill the title of
     * every payload and effect.
     */
    public HashMap notiTitles;
    /**
     * True from the moment an overlay effect or activity launch is started until it is released by
     * a detach, message 10006, 10002 or -1. While true, showOverlay only ensures the view exists.
     */
    public boolean isConnected;
    /**
     * Screen and overlay state kept up to date by the screen receiver and the media callbacks.
     */
    public boolean overlayShown, dreaming, skipNext;
    public boolean disabled,
            updating,
            initialized,
            keyguardFlag,
            receiverRegistered,
            listenerConnected,
            connectedRecently,
            pendingReminder,
            hasPendingNoty,
            ignoreNoti,
            musicer,
            musicerHeadset,
            stickerEnabled,
            musicPlaying,
            ringerSilent,
            runOverAodTap,
            runOverAodTapTemp,
            runOverAodHiddenTemp,
            runOverAodHidden, runOverAod,
            aodActive,
            headsetConnected,
            isCharging,
            chargeHandled,
            chargeWireless,
            chargeFull,
            isSamsung,
            isXiaomi,
            isGoogle,
            isOnePlus,
            isLg,
            aodPlus,
            runOverLockWallpaper,
            canDrawOverlays,
            fullscreenOnly,
            portraitOnly,
            afterPowerButton,
            notyReminder,
            notificationsRun,
            musicRun,
            chargeRun,
            chargingReminder,
            headsetRun,
            recentAppsRun,
            alwaysRun,
            alwaysLiterary,
            flashRun, widgetEnabled, customFilter, dontFilterOngoing, mixerRunning,
            callsRun,
            blockedFilter,
            chargeToClose, chargeToRun, dndToClose,
            batteryRestricted, headsetRestrict, ringerRestrict,
            sleepEnabled, mixerMode, priorityMode, justReminder, lightingCancel;
    /**
     * State of display 0 read in loadSettings; screenOff is true only when it equals
     * Display.STATE_DOZE, and the dream's start and stop (BroadcastRouter) set it since.
     */
    public int displayState;

    public boolean screenOff;
    public MediaController mediaController;
    public String aodModeKey, aodSecureKey, aodTapKey, extDisplayKey;
    /**
     * Lower-cased substring tokens; a partially enabled app passes isFiltered only if its stored
     * title contains one of them.
     */
    public String[] customUsers;
    /**
     * messageIndex is both the cursor into mixerPackages and the message code of the next mixer
     * step, so the mixer cycle uses message codes starting at 0.
     */
    public int messageIndex, chargeMode, headsetMode, musicMode, reminderCount, notificationMode;
    /**
     * reminderLimit of 0 means unlimited snoozes; reminderTime is in milliseconds because
     * loadSettings multiplies the stored seconds by 1000 (default 5 gives 5000).
     */
    public int reminderLimit, reminderTime;
    /**
     * Sleep bounds are HHmm integers, for example "23:00" becomes 2300; batteryLevel is a
     * percentage compared with batteryThreshold.
     */
    public int sleepStart, sleepEnd, batteryThreshold, batteryLevel;
    public ArrayList mixerPackages;
    public HashMap mixerTitles;
    /**
     * Maps notification key to package name; findKeyByValue searches it in reverse to recover a
     * key from a package.
     */
    public final HashMap notiKeyMap = new HashMap<>();
    public SimpleDateFormat timeFormat;

    /**
     * Registered in loadSettings on the AOD tap and mode setting URIs, and unregistered before
     * each re-registration and on disconnect.
     */
    public final SettingsObserver settingsObserver = new SettingsObserver(this, new Handler());

    public final Handler overlayHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted on overlayHandler 200 ms after an effect starts; every poster removes it first, so at
     * most one is pending.
     */
    public final ReminderController hideRunnable = new ReminderController(7, this);

    /**
     * Keys of progress notifications that have already passed isFiltered once;
     * onNotificationRemoved deletes the key so a later post of the same key passes again.
     */
    public final HashSet postedKeys = new HashSet();
    public final PlaybackCallback mediaCallback = new PlaybackCallback(this);
    public final SessionsChangedListener sessionListener = new SessionsChangedListener(this);
    /**
     * One-second cache for isKeyguardLocked; lastKeyguardCheck is the time of the last successful
     * system query.
     */
    public long lastKeyguardCheck = 0;
    public boolean cachedKeyguardLocked = false;
    /**
     * The in-flight config load shared by all loadConfigAsync callers; read and replaced only
     * while synchronized on this service.
     */
    public CompletableFuture pendingFuture = null;
    public final BroadcastRouter screenReceiver = new BroadcastRouter(13, this);

    /**
     * Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast returns the last
     * battery intent without keeping a registration. API 33 and later require an export flag on
     * registerReceiver. A missing intent or plug extra gives false.
     */
    public static boolean isPluggedWireless(Context context) {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus;
        if (Build.VERSION.SDK_INT >= 33) {
            batteryStatus = context.registerReceiver(null, ifilter, Context.RECEIVER_EXPORTED);
        } else {
            batteryStatus = context.registerReceiver(null, ifilter);
        }

        if (batteryStatus != null) {
            int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            return chargePlug == BatteryManager.BATTERY_PLUGGED_WIRELESS;
        }
        return false;
    }

    /**
     * Removes pending -1 messages, then publishes change 10007 when an AOD session is active and
     * the keyguard was locked or force is set, and change 10006 whenever the effect runs over AOD.
     */
    public static void notifyScreenState(Nli service, boolean lockScreen, boolean force) {
        if (service.uiHandler != null) {
            service.handler.removeMessages(-1);
        }
        if (service.aodActive && (service.keyguardFlag || force)) {
            new Bundle().putBoolean("lockScreen", lockScreen);
            SettingsManager.getInstance(service.getApplicationContext()).setMaChanged(10007);
        }
        if (service.runOverAod) {
            SettingsManager.getInstance(service.getApplicationContext()).setAsChanged(10006);
        }
    }

    /**
     * Accepts any CharSequence value, including spannable text, and returns its plain string; a
     * missing key or a non-text value gives null.
     */
    public static String bundleString(Bundle bundle, String key) {
        Object value = bundle.get(key);
        if (value != null) {
            if (value instanceof String) {
                return (String) value;
            }
            if (value instanceof SpannableString) {
                return value.toString();
            }
            if (value instanceof CharSequence) {
                return value.toString();
            }
        }
        return null;
    }

    /**
     * Linear scan that returns the key of the first entry whose value equals value, in HashMap
     * iteration order, or null when none matches. value must not be null. Callers write "" +
     * result, so a miss becomes the text "null" in their payloads.
     */
    public static String findKeyByValue(HashMap map, String value) {
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            if (value.equals(entry.getValue())) {
                return (String) entry.getKey();
            }
        }
        return null;
    }

    /**
     * Requires both that the accessibility settings list contains this package followed by
     * "/com.zenravia.aoe.lock.as" and that a service with that class name is currently running.
     */
    public final boolean isLockServiceEnabled(Nli context) {
        String enabledServices = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), "enabled_accessibility_services");
        if (enabledServices != null && enabledServices.contains(context.getPackageName() + "/com.zenravia.aoe.lock.as")) {
            ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if ("com.zenravia.aoe.lock.as".equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Within one second of the last query the cached value is returned without asking the system.
     * If KeyguardManager is unavailable the previous cached value is returned and the timestamp is
     * not advanced.
     */
    public final boolean isKeyguardLocked() {
        long now = System.currentTimeMillis();
        if (now - lastKeyguardCheck < 1000L) {
            return cachedKeyguardLocked;
        }

        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (km != null) {
            cachedKeyguardLocked = km.isKeyguardLocked();
            lastKeyguardCheck = now;
        }
        return cachedKeyguardLocked;
    }

    /**
     * Tells whether the effect can run on the AOD screen. The AOD mode state is read from a
     * different setting per manufacturer; zero, an unknown manufacturer or a missing lock service
     * gives false. With isDisplayOnAoe the screen must also be in doze (screenOff). On a read
     * failure it returns screenOff when isDisplayOnAoe is set and otherwise returns false.
     */
    public final boolean isAodTapEnabled(boolean isDisplayOnAoe) {
        boolean isEnabled = false;
        if (runOverAod) {
            try {
                final ContentResolver contentResolver = getApplicationContext().getContentResolver();
                final int state;
                if (isSamsung) state = Settings.System.getInt(contentResolver, "aod_mode", 0);
                else if (isXiaomi || isGoogle || isOnePlus)
                    state = Settings.Secure.getInt(contentResolver, aodModeKey, 0);
                else if (isLg)
                    state = Settings.Secure.getInt(contentResolver, extDisplayKey, 0);
                else state = 0;
                // State 0 means AOD is off, so the AOD path is rejected before any other setting
                // is read.
                if (state == 0) return false;
                if (!isLockServiceEnabled(this)) return isEnabled;
                if (isSamsung) {
                    int aodTapState = Settings.System.getInt(contentResolver, "aod_tap_to_show_mode", 0);
                    // Stays 1 only if the read below throws; a readable setting overwrites it.
                    int aodDoubleTapState = 1;
                    try {
                        aodDoubleTapState = Settings.System.getInt(contentResolver, aodTapKey, 0);
                    } catch (Exception ignored) {
                    }
                    int aodSettingsState = Settings.System.getInt(contentResolver, "aod_mode_start_time", 0);
                    int aodSettingsState2 = Settings.System.getInt(contentResolver, "aod_mode_end_time", 0);
                    // Passes when AOD mode is 1, no AOD start or end time is set, and either the
                    // tap-to-show setting is 0, or it is 1 with runOverAodTap set and the
                    // double-tap setting is 1. Example: state 1, tap 0, times 0 and 0 gives true.
                    boolean b = state == 1 && (aodTapState == 0 || (aodTapState == 1 && runOverAodTap) && aodDoubleTapState == 1) && aodSettingsState == 0 && aodSettingsState2 == 0;
                    if (isDisplayOnAoe) isEnabled = screenOff && b;
                    else isEnabled = b;
                } else if (isXiaomi || isGoogle || isOnePlus || isLg) {
                    int aod = 0;
                    if (isXiaomi) {
                        aod = Settings.Secure.getInt(contentResolver, aodSecureKey, 0);
                    }
                    // Only Xiaomi reads the extra secure setting; on the others aod stays 0, so
                    // mode state 1 alone enables the AOD path.
                    boolean b = (state == 1 && aod == 0);
                    if (isDisplayOnAoe) isEnabled = screenOff && b;
                    else isEnabled = b;
                }
            } catch (Exception ignored) {
                if (isDisplayOnAoe) return screenOff;
            } catch (NoSuchFieldError ignored) {
                if (isDisplayOnAoe) return screenOff;
            }
        } else {
            return false;
        }
        return isEnabled;
    }

    /**
     * Publishes change 10006 when running over AOD, then stops the current effect and clears the
     * tag. A fresh overlay is created only when none exists yet.
     */
    public final void resetOverlay() {
        if (runOverAod) SettingsManager.getInstance(getApplicationContext()).setAsChanged(10006);

        View view = overlayView;
        if (view != null) {
            view.setBackgroundColor(0);
            overlayView.hideEffect();
            overlayView.setTag("");
            return;
        }
        createOverlay();
    }

    /**
     * Same reset as resetOverlay but never creates a view and publishes nothing.
     */
    public final void clearOverlayView() {
        View view = overlayView;
        if (view != null) {
            view.setBackgroundColor(0);
            overlayView.hideEffect();
            overlayView.setTag("");
        }
    }


    /**
     * Broadcasts an update to the notification widgets for a notification that passes isFiltered.
     * isFiltered records progress keys, so a caller that already checked the same post forgets the
     * key before calling this.
     */
    public final void sendWidgetUpdate(StatusBarNotification sbn) {
        if (!isFiltered(sbn, true)) {
            Intent intent = new Intent(this, NotiWidgetProvider.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(getApplicationContext());
            int[] appWidgetIds = widgetManager.getAppWidgetIds(new ComponentName(
                    getApplication(), NotiWidgetProvider.class));
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            intent.putExtra("noti", true);
            intent.putExtra("noti_added", true);
            intent.putExtra("noti_id", sbn.getId());
            intent.putExtra("noti_pack", sbn.getPackageName());

            Notification notification = sbn.getNotification();
            Bundle extras = notification.extras;
            String title = bundleString(extras, "android.title");
            String text = bundleString(extras, "android.text");

            // A title longer than 40 characters becomes its first 40 plus "..." (43 in all), and a
            // text longer than 30 becomes 30 plus "..."; a missing value becomes a single space so
            // the widget always receives a string.
            if (title != null && title.length() > 40) title = title.subSequence(0, 40) + "...";
            else if (title == null) title = " ";
            if (text != null && text.length() > 30)
                text = text.subSequence(0, 30) + "...";
            else if (text == null) text = " ";

            String key = sbn.getKey();
            if (key == null) {
                key = sbn.getPackageName();
            }
            intent.putExtra("noti_title", title);
            intent.putExtra("noti_text", text);
            intent.putExtra("noti_key", key);
            int icon = 0;
            // From API 28 the small Icon is resolved through IconResolver, falling back to the
            // resource id in the extras; any failure leaves the icon id 0.
            try {
                int sdk = Build.VERSION.SDK_INT;
                if (sdk >= 28) {
                    Icon smallIcon = notification.getSmallIcon();
                    icon = (smallIcon != null) ? smallIcon.getResId() : extras.getInt(Notification.EXTRA_SMALL_ICON, 0);
                } else {
                    icon = extras.getInt(Notification.EXTRA_SMALL_ICON, 0);
                }
            } catch (Throwable ignore) {
            }
            intent.putExtra("noti_icon", icon);

            // Restricting the broadcast to this package keeps it from reaching other apps'
            // receivers.
            intent.setPackage("com.zenravia.aoe");
            sendBroadcast(intent);
        }
    }

    /**
     * Replays deferred work when the device becomes usable, then fires the trigger modes. It does
     * nothing while disabled or while connectedRecently is set, and refreshes keyguardFlag first.
     */
    public final void checkPendingActions() {
        if (disabled || connectedRecently) return;

        final KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager != null) {
            final int isKeyguardLocked = (isKeyguardLocked()) ? 1 : 0;
            keyguardFlag = isKeyguardLocked == 1;
        } else {
            keyguardFlag = true;
        }

        if (pendingAction != 0 || !pendingMap.isEmpty()) {
            // A charge entry (PA_CHARGE, or a falsecharge key) is relaunched through launchCharge;
            // any other entry is replayed through handleNotification, once per handling window.
            if (!(pendingAction == PA_CHARGE || pendingMap.containsKey("falsecharge"))) {
                if (!handling) {
                    handling = true;

                    if (!pendingMap.isEmpty()) {
                        Map.Entry pendingEntry = null;
                        // Only the most recently added pending entry is handled.
                        for (Map.Entry entry : pendingMap.entrySet()) {
                            pendingEntry = entry;
                        }

                        if (pendingEntry != null) {
                            String key = (String) pendingEntry.getKey();
                            String title = (String) pendingEntry.getValue();
                            // Despite the variable name, this passes true only when the pending
                            // action is PA_MUSIC, which tells handleNotification not to queue the
                            // entry again.
                            boolean isKeyguardLocked = (pendingAction == PA_MUSIC);
                            handleNotification(title, key, isKeyguardLocked, null);
                            // With lightingCancel set, the entry stays queued and is replayed on
                            // the next call; otherwise remove(key, value) deletes it only if it
                            // still maps to the same package.
                            if (!lightingCancel) {
                                pendingAction = 0;
                                pendingMap.remove(key, title);
                            }
                        }
                    }
                }
            } else {
                if (isCharging) {
                    launchCharge(this, "falsecharge", "falsecharge");
                }
                if (!lightingCancel) {
                    pendingAction = 0;
                    pendingMap.remove("falsecharge");
                }
                connectedRecently = false;
            }
        }

        // Only one of charge, headset or always-run fires per call, in that order of precedence.
        if (chargeRun && isCharging && !connectedRecently) {
            if (chargeMode == 0 || chargeMode == 2) {
                // For chargeMode 0 or 2: with both wireless and full enabled, the full-charge
                // screen shows only on a wireless charger; with wireless only, the plain charge
                // effect needs a wireless charger; with full only, the full-charge screen shows on
                // any charger; otherwise the plain charge effect runs.
                if (chargeWireless && chargeFull) {
                    if (isPluggedWireless(this)) {
                        launchChargeState(this, false, !chargeHandled);
                    }
                } else if (chargeWireless) {
                    if (isPluggedWireless(this)) {
                        launchCharge(this, "runCharge", "runCharge");
                    }
                } else if (chargeFull)
                    launchChargeState(this, false, !chargeHandled);
                else if (!chargeWireless)
                    launchCharge(this, "runCharge", "runCharge");
            }
            connectedRecently = false;
        } else if (headsetRun && headsetConnected && !connectedRecently) {
            if (headsetMode == 0 || headsetMode == 2)
                launchCharge(this, "runHeadset", "runHeadset");
            connectedRecently = false;
        } else if (alwaysRun) {
            handling = true;
            launchCharge(this, "runAfteroff", "runAfteroff");
            connectedRecently = false;
        }

        // Reloads the notification config for the hidden-AOD view when notifications mode is off
        // but hidden AOD is active with the screen in doze, or whenever AOD plus is active with
        // the temporary hidden flag.
        if ((!notificationsRun && runOverAodHidden && runOverAodHiddenTemp && screenOff) || (aodPlus && runOverAodHiddenTemp)) {
            loadConfigAsync().thenAcceptAsync(new NotificationsConsumer(this, 1), ContextCompat.getMainExecutor(this)).exceptionally(new ExceptionHandler(2));
            connectedRecently = false;
        }

        if (musicRun && musicPlaying) {
            if (musicMode == 0 || musicMode == 2) {
                launchMusic(this, "music", "music", false, false);
            }
        }
    }

    /**
     * Starts the overlay effect for trigger modes set to show on the overlay, in priority order:
     * flash, always, headset, charge, then music. Because the branches are chained, a connected
     * headset with headset mode enabled takes the branch even when headsetMode is not 1, and then
     * nothing is shown.
     */
    public final void triggerPendingMode() {
        if (disabled) return;

        if (flashRun) {
            showOverlay("flash", "flash");
        } else if (alwaysLiterary) {
            showOverlay("always_literary", "always_literary");
        } else if (headsetRun && headsetConnected) {
            if (headsetMode == 1)
                showOverlay("runHeadset", "runHeadset");
        } else if (chargeRun && isCharging) {
            // chargeMode 1 applies the same wireless and full-charge table as checkPendingActions,
            // but shows the overlay directly instead of launching.
            if (chargeMode == 1) {
                if (chargeWireless && chargeFull) {
                    if (isPluggedWireless(this)) {
                        showOverlay("truecharge", "truecharge");
                    }
                } else if (chargeWireless) {
                    if (isPluggedWireless(this)) {
                        showOverlay("runCharge", "runCharge");
                    }
                } else if (chargeFull)
                    showOverlay("truecharge", "truecharge");
                else showOverlay("runCharge", "runCharge");
            }
        } else if (musicRun && musicPlaying) {
            if (musicMode == 1 || musicMode == 2) {
                showOverlay("music", "music");
            }
        }
    }

    /**
     * Called as removeNoti(key, pkg) from onNotificationRemoved, so title holds the notification
     * key. Stops the effect if it is showing that key, publishes the removal on three channels,
     * cancels a matching reminder and drops the queued entry and stored title.
     */
    public final void removeNoti(String title, String pack) {
        View view = overlayView;
        if (view != null && view.isAttachedToWindow() && overlayView.getTag().toString().equals(title)) {
            overlayView.hideEffect();
            overlayView.setTag("");
        }
        try {
            final JSONObject payload = new JSONObject();
            payload.put("pack", pack);
            payload.put("key", title);
            String data = payload.toString();
            SettingsManager.getInstance(getApplicationContext()).setMaBundleChanged(data, 10009);
            SettingsManager.getInstance(getApplicationContext()).setAsBundleChanged(data, 10007);
            SettingsManager.getInstance(getApplicationContext()).setWpBundleChanged(data, 10003);
        } catch (Exception ignored) {
        }

        cancelNotiByText(title);
        if (pendingMap != null) {
            // pendingMap stores key to package, so this two-argument remove deletes the entry only
            // when it still belongs to this package.
            pendingMap.remove(title, pack);
        }
        if (notiTitles != null) {
            this.notiTitles.remove(pack);
        }
    }

    /**
     * title is the package name and title2 the notification key, as passed from
     * onNotificationPosted. When canShowNoti allows, notificationMode picks the reaction: 0 defers
     * to the lock screen, 1 shows the overlay only while the user is inactive, 2 does both. When
     * it refuses, the event is published to the other views instead. Non-music events are always
     * queued in pendingMap under title2 so checkPendingActions can replay them later.
     */
    public final void handleNotification(String title, String title2, boolean isMusicCharge, StatusBarNotification sbn) {
        handling = false;

        if (canShowNoti()) {
            boolean isPhoneActive = isUserActive(false);
            switch (notificationMode) {
                case 0:
                    // Mode 0 with the user inactive: on a locked keyguard the reminder is sent to
                    // the lock wallpaper if that is enabled, otherwise the event is queued; on an
                    // unlocked device the event is queued and, with stickers on, its details are
                    // published.
                    if (!isPhoneActive) {
                        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                        if (keyguardManager != null) {
                            int isKeyguardLocked = (isKeyguardLocked()) ? 1 : 0;
                            boolean hasLockedState = isKeyguardLocked == 1;
                            if (hasLockedState) {
                                if (runOverLockWallpaper) {
                                    sendReminder(title, title2, isMusicCharge);
                                } else {
                                    pendingMap.put(title2, title);
                                    pendingAction = isMusicCharge ? PA_MUSIC : PA_PENDING;
                                }
                                if (!isMusicCharge) {
                                    pendingMap.put(title2, title);
                                    pendingAction = isMusicCharge ? PA_MUSIC : PA_PENDING;
                                }
                            } else {
                                if (!isMusicCharge) {
                                    pendingMap.put(title2, title);
                                    pendingAction = isMusicCharge ? PA_MUSIC : PA_PENDING;
                                }
                                if (stickerEnabled) {
                                    sendNotiInfo(title, title2, sbn);
                                }

                            }
                        } else {
                            if (!isMusicCharge) {
                                pendingMap.put(title2, title);
                                pendingAction = isMusicCharge ? PA_MUSIC : PA_PENDING;
                            }
                            if (stickerEnabled) {
                                sendNotiInfo(title, title2, sbn);
                            }
                        }
                    } else if (isPhoneActive) {
                        if (runOverLockWallpaper) {
                            sendReminder(title, title2, isMusicCharge);
                        } else {
                            launchMusic(this, title, title2, isMusicCharge, true);
                        }
                        if (!isMusicCharge) {
                            pendingMap.put(title2, title);
                            pendingAction = isMusicCharge ? PA_MUSIC : PA_PENDING;
                        }
                    }

                    break;
                // Mode 1 shows the effect only while the user is inactive and never queues the
                // event.
                case 1:
                    if (!isPhoneActive) {
                        showOverlay(title, title2);
                        if (stickerEnabled)
                            sendNotiInfo(title, title2, sbn);
                    }
                    break;
                // Mode 2 is mode 0 plus showing the overlay immediately when the keyguard is not
                // locked.
                case 2:
                    if (!isPhoneActive) {
                        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                        if (keyguardManager != null) {
                            int isKeyguardLocked = (isKeyguardLocked()) ? 1 : 0;
                            boolean hasLockedState = isKeyguardLocked == 1;
                            if (hasLockedState) {
                                if (runOverLockWallpaper) {
                                    sendReminder(title, title2, isMusicCharge);
                                } else {
                                    pendingMap.put(title2, title);
                                    pendingAction = isMusicCharge ? PA_MUSIC : PA_PENDING;
                                }
                                if (!isMusicCharge) {
                                    pendingMap.put(title2, title);
                                    pendingAction = isMusicCharge ? PA_MUSIC : PA_PENDING;
                                }
                            } else {
                                showOverlay(title, title2);
                                if (stickerEnabled)
                                    sendNotiInfo(title, title2, sbn);
                                if (!isMusicCharge) {
                                    pendingMap.put(title2, title);
                                    pendingAction = isMusicCharge ? PA_MUSIC : PA_PENDING;
                                }
                            }
                        } else {
                            showOverlay(title, title2);
                            if (stickerEnabled)
                                sendNotiInfo(title, title2, sbn);
                            if (!isMusicCharge) {
                                pendingMap.put(title2, title);
                                pendingAction = isMusicCharge ? PA_MUSIC : PA_PENDING;
                            }
                        }
                    } else if (isPhoneActive) {
                        if (runOverLockWallpaper) {
                            sendReminder(title, title2, isMusicCharge);
                        } else {
                            launchMusic(this, title, title2, isMusicCharge, true);
                        }
                        if (!isMusicCharge) {
                            pendingMap.put(title2, title);
                            pendingAction = isMusicCharge ? PA_MUSIC : PA_PENDING;
                        }
                    }
                    break;
            }
        } else {
            // When the effect is not allowed, the event is published on three channels with the
            // key recovered from notiKeyMap, and the mixer or priority view is refreshed when
            // enabled.
            try {
                JSONObject objt = new JSONObject();
                objt.put("pack", title);
                objt.put("key", "" + findKeyByValue(notiKeyMap, title));
                objt.put("title", notiTitles.get(title));
                String string = objt.toString();
                SettingsManager.getInstance(getApplicationContext()).setMaBundleChanged(string, 10001);
                SettingsManager.getInstance(getApplicationContext()).setAsBundleChanged(string, 10002);
                SettingsManager.getInstance(getApplicationContext()).setAsBundleChanged(string, 10001);
            } catch (Exception ignored) {
            }
            if (notificationsRun && (mixerMode || priorityMode)) {
                if (mixerMode) {
                    loadMixerAsync(false);
                } else if (priorityMode) {
                    refreshPriorityAsync();
                }
            }
        }
    }

    /**
     * Handles this service's own reminder notification after it comes back. A null text means
     * nothing to do. The title is assumed non-null whenever the text is present. Charge reminders
     * are recognised by their text, falsecharge or truecharge, and reopen the charge screen as a
     * reminder; anything else is replayed through handleNotification with isMusicCharge true, so
     * it is not queued again.
     */
    public final void handleReminderNoti(StatusBarNotification sbn) {
        Notification notification = sbn.getNotification();
        Bundle extras = notification.extras;

        CharSequence titles = extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence texts = extras.getCharSequence(Notification.EXTRA_TEXT);

        if (texts != null) {
            connectedRecently = false;
            notiTitles.put(titles.toString(), texts.toString());

            if (chargeRun) {
                if (texts.toString().equals("falsecharge") || texts.toString().equals("truecharge")) {
                    launchChargeState(this, true, !chargeHandled);
                    return;
                }
            }

            String key = sbn.getKey();
            if (key == null) {
                key = sbn.getPackageName();
            }

            handleNotification(titles.toString(), key, true, null);
        }
    }

    /**
     * Picks the media session to follow. The previous controller is unregistered and the overlay
     * reset first. Preference goes to a playing session from an enabled app; otherwise the first
     * session in the list is used if its app is enabled, even when it is not playing. Sessions
     * from the package com.google.android.youtube are never chosen.
     */
    public final void updateMediaController(List list) {
        if (mediaController != null && mediaCallback != null) {
            musicPlaying = false;
            isConnected = false;
            mediaController.unregisterCallback(mediaCallback);
            resetOverlay();
        }

        if (list != null && list.size() > 0) {
            MediaController findCorrectHm = null;
            for (int i = 0; i < list.size(); i++) {
                MediaController c = (MediaController) list.get(i);
                try {
                    if (c != null && !c.getPackageName().equals("com.google.android.youtube")) {
                        if (c.getPlaybackState() != null && c.getPlaybackState().getState() == PlaybackState.STATE_PLAYING)
                            if (enabledApps != null && enabledApps.contains(c.getPackageName())) {
                                findCorrectHm = c;
                                break;
                            }
                    }
                } catch (NullPointerException ignored) {
                }
            }
            if (list.size() > 0) {
                MediaController c = (MediaController) list.get(0);
                if (findCorrectHm == null && c != null && !c.getPackageName().equals("com.google.android.youtube")) {
                    if (enabledApps != null && enabledApps.contains(c.getPackageName())) {
                        findCorrectHm = c;
                    }
                }
            }

            mediaController = findCorrectHm;
            boolean suppressedApp;
            if (mediaController != null) {
                mediaController.registerCallback(mediaCallback);
                if (mediaController != null) {
                    PlaybackState state = mediaController.getPlaybackState();
                    musicPlaying = false;
                    if (state != null) {
                        boolean playing = state.getState() == PlaybackState.STATE_PLAYING;
                        if (playing) {
                            musicPlaying = true;
                            if (!disabled) {
                                // musicMode 2 shows the overlay while the user is inactive and
                                // launches the music screen while active; mode 0 shows the overlay
                                // only on a locked, inactive device and launches while active;
                                // mode 1 shows the overlay only while inactive.
                                if (musicMode == 2) {
                                    suppressedApp = isUserActive(false);
                                    if (!suppressedApp) {
                                        showOverlay("music", "music");
                                    } else {
                                        launchMusic(getApplicationContext(), "music", "music", false, false);
                                    }
                                } else if (musicMode == 0) {
                                    if (!isUserActive(false)) {
                                        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                                        if (keyguardManager != null) {
                                            boolean locked = isKeyguardLocked();
                                            if (locked) {
                                                showOverlay("music", "music");
                                            }
                                        }
                                    } else {
                                        launchMusic(getApplicationContext(), "music", "music", false, false);
                                    }
                                } else if (musicMode == 1) {
                                    if (!isUserActive(false)) {
                                        showOverlay("music", "music");
                                    }
                                }
                            }
                        } else {
                            resetOverlay();
                        }
                    }
                }
            } else {
                resetOverlay();
            }
        } else {
            resetOverlay();
        }
    }

    /**
     * If unregistering the media callback throws, the method returns before removing the sessions
     * listener.
     */
    public final void unregisterMediaListeners() {
        try {
            if (mediaController != null) {
                if (mediaCallback != null) {
                    mediaController.unregisterCallback(mediaCallback);
                }
            }
        } catch (Exception ignored) {
            return;
        }
        if (sessionListener != null) {
            try {
                MediaSessionManager msm = (MediaSessionManager) getSystemService(MEDIA_SESSION_SERVICE);
                if (msm != null)
                    msm.removeOnActiveSessionsChangedListener(sessionListener);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Publishes one notification's package, count, icon id, key and title under change code 10005
     * when added is true and 10006 otherwise; the title is cut to 40 characters plus "..." and a
     * missing title becomes a space. Any failure is swallowed.
     */
    public final void reportNotification(StatusBarNotification notification, boolean added) {
        try {
            String pkg = notification.getPackageName();
            Notification n = notification.getNotification();
            Bundle extras = n.extras;
            CharSequence title = extras.getCharSequence(Notification.EXTRA_TITLE);
            if (title != null && title.length() > 40) {
                title = title.subSequence(0, 40) + "...";
            } else if (title == null) {
                title = " ";
            }

            int icon = 0;
            int sdk = Build.VERSION.SDK_INT;
            if (sdk >= 28) {
                Icon smallIcon = n.getSmallIcon();
                icon = (smallIcon == null) ? extras.getInt(Notification.EXTRA_SMALL_ICON, 0) : (smallIcon.getType() == Icon.TYPE_RESOURCE ? smallIcon.getResId() : 0);
            } else {
                icon = extras.getInt(Notification.EXTRA_SMALL_ICON, 0);
            }
            int number = n.number;
            int action = added ? 10005 : 10006;
            try {
                JSONObject objt = new JSONObject();
                objt.put("pack", pkg);
                objt.put("number", number);
                objt.put("iconId", icon);
                String key = notification.getKey();
                if (key == null) {
                    key = notification.getPackageName();
                }
                objt.put("key", key);
                objt.put("title", title.toString());
                String string = objt.toString();
                SettingsManager.getInstance(getApplicationContext()).setMaBundleChanged(string, action);
            } catch (Exception ignored) {
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Once reminderCount reaches a non-zero reminderLimit, all of this app's notifications are
     * cancelled instead of snoozed. Example: with limit 2, the first two calls snooze the reminder
     * (count goes to 1, then 2) and the third cancels it.
     */
    public final void snoozeAll(int time) {
        if (notyReminder && listenerConnected) {
            if (reminderLimit != 0 && reminderCount >= reminderLimit) {
                cancelAllNoti(false);
            } else {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    try {
                        // NotificationManager returns only this app's active notifications, so the
                        // id check picks out the reminder posted by message 10001; snoozing goes
                        // through the listener API and needs the listener connected.
                        StatusBarNotification statusBarNotifications[] = notificationManager.getActiveNotifications();
                        if (statusBarNotifications.length > 0) {
                            for (StatusBarNotification statusBarNotification : statusBarNotifications) {
                                if (statusBarNotification.getId() == 999713095 && listenerConnected) {
                                    snoozeNotification(statusBarNotification.getKey(), time);
                                    reminderCount++;
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    /**
     * Returns true when the notification should be ignored. It also has side effects: it records
     * progress keys and, when checkFilter is true, stores the "title::text" summary in notiTitles,
     * which later payloads and effects read.
     */
    public final boolean isFiltered(StatusBarNotification sbn, boolean checkFilter) {
        if (sbn != null) {
            Notification n = sbn.getNotification();
            // Foreground-service notifications and group summaries are always filtered.
            if (n != null && (n.flags & Notification.FLAG_FOREGROUND_SERVICE) == 0) {
                if ((n.flags & Notification.FLAG_GROUP_SUMMARY) == 0) {

                    // A progress notification, determinate or indeterminate, passes only the first
                    // time its key is seen; every later update of the same key is filtered until
                    // it is removed.
                    if (n.extras.containsKey(Notification.EXTRA_PROGRESS)) {
                        int progress = n.extras.getInt(Notification.EXTRA_PROGRESS, 0);
                        int progressMax = n.extras.getInt(Notification.EXTRA_PROGRESS_MAX, 0);
                        boolean indeterminate = n.extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE, false);
                        if ((indeterminate || progressMax > 0)) {
                            String key2 = sbn.getKey();
                            if (postedKeys.contains(key2)) {
                                return true;
                            } else {
                                postedKeys.add(key2);
                            }
                        }
                    }

                    Ranking rank = new Ranking();
                    getCurrentRanking().getRanking(sbn.getKey(), rank);
                    // A missing channel or a channel importance of IMPORTANCE_NONE or IMPORTANCE_MIN
                    // is filtered, and so are notifications from the android system package.
                    if (rank.getChannel() != null && rank.getChannel().getImportance() != NotificationManager.IMPORTANCE_NONE && rank.getChannel().getImportance() != NotificationManager.IMPORTANCE_MIN) {
                        String pkgName = sbn.getPackageName();
                        if (!pkgName.equals("android")) {
                            // Without checkFilter only the blocked-package check applies; the
                            // title-based filters below run only when checkFilter is true.
                            if (!checkFilter) {
                                if (blockedApps.contains(pkgName)) {
                                    return true;
                                }
                            } else {
                                if (Build.VERSION.SDK_INT >= 29 && n.getBubbleMetadata() != null && n.getBubbleMetadata().isNotificationSuppressed()) {
                                    pendingMap.remove(sbn.getKey());
                                    if (notiTitles != null) {
                                        this.notiTitles.remove(pkgName);
                                    }
                                    return true;
                                }
                                Bundle extras = n.extras;
                                if (!((n.flags & 0x00000200) != 0)) {
                                    // Stores the summary used by the text filters. Example: title
                                    // "Alice" and text "Hello" give "Alice::Hello"; a title alone
                                    // gives "Alice:: "; no title gives a single space. Text longer
                                    // than 40 characters is cut to 40 plus "...".
                                    String title = bundleString(extras, "android.title");
                                    String text = bundleString(extras, "android.text");
                                    if (text != null && text.length() > 40) {
                                        text = text.subSequence(0, 40) + "...";
                                    }
                                    if (title != null && text != null) {
                                        this.notiTitles.put(pkgName, title + "::" + text);
                                    } else if (title != null) {
                                        this.notiTitles.put(pkgName, title + ":: ");
                                    } else {
                                        this.notiTitles.put(pkgName, " ");
                                    }
                                }

                                // A partially enabled app is filtered unless custom users are
                                // configured and its stored summary, lower-cased, contains one of
                                // them. Example: customUsers ["Alice"] and summary "Alice::Hello"
                                // match on "alice" and pass. A missing summary passes.
                                if (!partialApps.isEmpty()) {
                                    if (partialApps.contains(pkgName)) {
                                        if (notiTitles != null) {
                                            if (!customFilter) {
                                                return true;
                                            } else {
                                                String title = (String) notiTitles.get(pkgName);
                                                if (title != null) {
                                                    title = title.toLowerCase();
                                                    boolean matched = false;
                                                    for (int i = 0; i < customUsers.length; i++) {
                                                        if (title.contains(customUsers[i].toLowerCase())) {
                                                            matched = true;
                                                            break;
                                                        }
                                                    }
                                                    // Partially enabled apps pass only when a custom user matches.
                                                    if (!matched) {
                                                        return true;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                // With blocked entries configured, a notification is filtered if
                                // its summary contains any blocked entry, compared
                                // case-insensitively, or if its package is itself listed.
                                if (blockedFilter) {
                                    boolean f = false;
                                    if (notiTitles.get(pkgName) != null) {
                                        for (String title : blockedApps) {
                                            if (((String) notiTitles.get(pkgName)).toLowerCase().contains(title.toLowerCase())) {
                                                f = true;
                                                break;
                                            }
                                        }
                                    }

                                    if (f) {
                                        return true;
                                    } else if (blockedApps.contains(pkgName)) {
                                        return true;
                                    }
                                }
                            }
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Publishes the title, text and small-icon id of the shown notification under code 20001 for
     * the sticker view. A null notification sends nothing, and null text fields are written as the
     * text "null".
     */
    public final void sendNotiInfo(String pkg, String atag, StatusBarNotification notification) {
        if (notification != null) {
            try {
                String str = "";
                String title;
                String text;
                Icon icon;
                int iconId = 0;
                if (notification.getNotification() != null) {
                    Notification notif = notification.getNotification();
                    Bundle extras = notif.extras;
                    title = bundleString(extras, "android.title");
                    text = bundleString(extras, "android.text");
                    int sdk = Build.VERSION.SDK_INT;
                    if (sdk >= 28) {
                        icon = notif.getSmallIcon();
                        iconId = (icon == null) ? extras.getInt(Notification.EXTRA_SMALL_ICON, 0) : (icon.getType() == Icon.TYPE_RESOURCE ? icon.getResId() : 0);
                    } else {
                        iconId = extras.getInt(Notification.EXTRA_SMALL_ICON, 0);
                    }
                } else {
                    title = str;
                    text = str;
                    icon = null;
                }
                JSONObject objt = new JSONObject();
                objt.put("pack", pkg);
                objt.put("key", atag);
                objt.put("title", "" + title);
                objt.put("text", "" + text);
                objt.put("icon", iconId);
                String string = objt.toString();
                SettingsManager.getInstance(getApplicationContext()).setAsBundleChanged(string, 20001);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Prepares and starts the Ma activity for an event. The launch is delayed: an overlay attach
     * schedules message -4 after 200 ms, and a fallback message -444 fires after 1400 ms.
     * Whichever of the two runs first starts the activity and removes the other, so it starts only
     * once.
     */
    public final void launchNotiActivity(Intent pendingNoti, String pkg, String key, boolean fromReminder, boolean fromNoty) {
        SettingsManager.getInstance(getApplicationContext()).setLasChanged(10001);
        pendingNoti.putExtra("fromService", "true");
        pendingNoti.putExtra("pkg", pkg);
        // Notification launches always arm a reminder unless this launch is itself a reminder;
        // charge launches, marked by the fromCharge extra, do the same through the charge reminder
        // setting.
        if (fromNoty) {
            pendingNoti.putExtra("kill", "true");
            pendingNoti.putExtra("fromNoty", "true");
            if (!fromReminder) {
                scheduleReminder(pkg, key, true);
            } else {
                pendingNoti.putExtra("reminder", "true");
            }
        } else {
            if (pendingNoti.hasExtra("fromCharge")) {
                if (!fromReminder) {
                    scheduleReminder(pkg, key, false);
                } else {
                    pendingNoti.putExtra("reminder", "true");
                }
            }
        }
        // NEW_TASK is needed to start an activity from a service context; SINGLE_TOP reuses an
        // instance already on top.
        pendingNoti.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        pendingNoti.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        pendingNoti.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        try {
            // The wake lock is not reference counted and is acquired with a timeout, so it
            // releases itself after 2 seconds with no release call needed.
            if (wakeLock != null) {
                wakeLock.acquire(2000);
            }
        } catch (SecurityException ignored) {
        }

        // During a reminder, a notification launch is published to the other views instead of
        // starting the activity.
        if (isReminding && fromNoty) {
            try {
                JSONObject objt = new JSONObject();
                objt.put("pack", pkg);
                objt.put("key", "" + findKeyByValue(notiKeyMap, pkg));
                objt.put("title", notiTitles.get(pkg));
                String string = objt.toString();
                SettingsManager.getInstance(getApplicationContext()).setMaBundleChanged(string, 10001);
                SettingsManager.getInstance(getApplicationContext()).setAsBundleChanged(string, 10002);
                SettingsManager.getInstance(getApplicationContext()).setAsBundleChanged(string, 10001);
            } catch (Exception ignored) {
            }
            if (notificationsRun && (mixerMode || priorityMode)) {
                if (mixerMode) {
                    loadMixerAsync(false);
                } else if (priorityMode) {
                    refreshPriorityAsync();
                }
            }
        } else {
            // Stores the intent for onViewAttachedToWindow and resets the overlay so the attach
            // happens again.
            pendingIntent = pendingNoti;
            pendingAttach = true;
            resetOverlay();
            if (canShowNoti()) {
                isConnected = true;
                pendingAttach = true;
                // In landscape (90 or 270 degrees) a portrait-only setting, and in portrait a
                // full-screen-only setting, skips the overlay and only schedules the delayed
                // launch; a missing WindowManager does the same.
                if (fullscreenOnly || portraitOnly) {
                    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                    if (wm != null) {
                        int r = wm.getDefaultDisplay().getRotation();
                        if (r == Surface.ROTATION_90 || r == Surface.ROTATION_270) {
                            if (portraitOnly) {
                                isConnected = false;
                                pendingAttach = false;
                                if (!handler.hasMessages(-444)) {
                                    Message msg = handler.obtainMessage(-444);
                                    msg.obj = pendingNoti;
                                    handler.sendMessageDelayed(msg, 1400);
                                }
                                return;
                            }
                        } else {
                            if (fullscreenOnly) {
                                isConnected = false;
                                pendingAttach = false;
                                if (!handler.hasMessages(-444)) {
                                    Message msg = handler.obtainMessage(-444);
                                    msg.obj = pendingNoti;
                                    handler.sendMessageDelayed(msg, 1400);
                                }
                                return;
                            }
                        }
                    } else {
                        isConnected = false;
                        pendingAttach = false;
                        if (!handler.hasMessages(-444)) {
                            Message msg = handler.obtainMessage(-444);
                            msg.obj = pendingNoti;
                            handler.sendMessageDelayed(msg, 1400);
                        }
                        return;
                    }
                }
                if (overlayView == null) {
                    createOverlay();
                }
                overlayView.showEffect(pkg, (String) notiTitles.get(pkg), false);
                // Tag set to the notification key so removeNoti and message -6 can stop this effect
                // when its notification goes away; the hide runnable is rescheduled 200 ms later.
                overlayView.setBackgroundColor(0xFF000000);
                overlayView.setTag(key);
                overlayHandler.removeCallbacks(hideRunnable);
                overlayHandler.postDelayed(hideRunnable, 200);
            } else {
                isConnected = false;
            }
            if (!handler.hasMessages(-444)) {
                Message msg = handler.obtainMessage(-444);
                msg.obj = pendingNoti;
                handler.sendMessageDelayed(msg, 1400);
            }
        }
    }

    public final void setIgnoreNoti(boolean skip) {
        this.ignoreNoti = skip;
        if (!this.ignoreNoti) {
            this.connectedRecently = false;
        }
    }

    /**
     * True while reminding or when the screen is off or dozing (ScreenState.check), so false while
     * the phone is in use. Otherwise, when keyguard is set, the result is the keyguard lock state, so callers
     * passing true also treat a locked device as active.
     */
    public final boolean isUserActive(boolean keyguard) {
        if (ScreenState.check(this, false, true, true, false) || isReminding) {
            return true;
        } else if (keyguard) {
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            if (keyguardManager != null) {
                return isKeyguardLocked();
            }
        }
        return false;
    }

    /**
     * On AOD with the effect displayable on the doze screen, publishes the trigger name to the AOD
     * view; when AOD could show it but the screen is not dozing, queues it as PA_CHARGE for
     * checkPendingActions; otherwise launches Ma directly.
     */
    public final void launchCharge(Context context, String pkg, String key) {
        if (canShowNoti()) {
            if (runOverAod) {
                if (isAodTapEnabled(true)) {
                    try {
                        JSONObject objt = new JSONObject();
                        objt.put("pack", pkg);
                        String string = objt.toString();
                        SettingsManager.getInstance(getApplicationContext()).setAsBundleChanged(string, 10001);
                    } catch (Exception ignored) {
                    }
                } else if (isAodTapEnabled(false)) {
                    pendingMap.put(pkg, pkg);
                    pendingAction = PA_CHARGE;
                } else {
                    Intent intent = new Intent(context, Ma.class);
                    launchNotiActivity(intent, pkg, key, false, false);
                }
            } else {
                Intent intent = new Intent(context, Ma.class);
                launchNotiActivity(intent, pkg, key, false, false);
            }
        }
    }

    /**
     * isTruePlugged selects the truecharge name over falsecharge, and only truecharge with
     * chargeHandled unset adds the connected extra. Callers pass !chargeHandled, so on first
     * plug-in the full-charge state is shown as newly connected.
     */
    public final void launchChargeState(Context context, boolean fromReminder, boolean isTruePlugged) {
        if (canShowNoti()) {
            Intent chargeIntent = new Intent("com.zenravia.aoe.AS_NOTIFICATION_POSTED");
            String title = "falsecharge";
            if (isTruePlugged) {
                title = "truecharge";
            }
            if (runOverAod) {

                if (isAodTapEnabled(true)) {
                    try {
                        JSONObject objt = new JSONObject();
                        objt.put("pack", title);
                        if (fromReminder) {
                            objt.put("reminder", "true");
                        }
                        String string = objt.toString();
                        SettingsManager.getInstance(getApplicationContext()).setAsBundleChanged(string, 10001);
                    } catch (Exception ignored) {
                    }
                    // On the AOD path a charge reminder is armed here, since launchNotiActivity is
                    // not reached.
                    if (!fromReminder) {
                        scheduleReminder(title, title, false);
                    }
                } else if (isAodTapEnabled(false)) {
                    pendingMap.put(title, title);
                    pendingAction = PA_CHARGE;
                } else {
                    Intent intent = new Intent(context, Ma.class);
                    intent.putExtra("pkg", title);
                    intent.putExtra("fromCharge", "true");
                    if (isTruePlugged && !chargeHandled) {
                        intent.putExtra("connected", "true");
                    }
                    launchNotiActivity(intent, title, title, fromReminder, false);
                }
            } else {
                Intent intent = new Intent(context, Ma.class);
                intent.putExtra("pkg", title);
                intent.putExtra("fromCharge", "true");
                if (isTruePlugged && !chargeHandled) {
                    intent.putExtra("connected", "true");
                }
                launchNotiActivity(intent, title, title, fromReminder, false);
            }
        }
    }

    /**
     * withTitle marks a real notification rather than the music trigger: it adds the stored title
     * and allows a reminder. On the AOD doze path the event is only published; otherwise Ma is
     * launched, with fromNoty set to withTitle.
     */
    public final void launchMusic(Context context, String title, String title2, boolean fromReminder, boolean withTitle) {
        Intent pendingMusic = new Intent();
        if (withTitle)
            pendingMusic.putExtra("title", (String) notiTitles.get(title));
        if (runOverAod && isAodTapEnabled(true)) {
            try {
                JSONObject objt = new JSONObject();
                objt.put("pack", title);
                if (withTitle) {
                    if (fromReminder) {
                        objt.put("reminder", "true");
                    }
                }
                if (withTitle) {
                    objt.put("title", notiTitles.get(title));
                }
                String string = objt.toString();
                SettingsManager.getInstance(getApplicationContext()).setAsBundleChanged(string, 10001);
            } catch (Exception ignored) {
            }

            if (withTitle) {
                if (!fromReminder) {
                    scheduleReminder(title, title2, true);
                }
            }
        } else {
            pendingMusic.setClass(context, Ma.class);
            launchNotiActivity(pendingMusic, title, title2, fromReminder, withTitle);
        }
    }

    /**
     * Sends the notification to the lock wallpaper view under code 10002 and arms a reminder
     * unless this call already comes from one.
     */
    public final void sendReminder(String pkg, String key, boolean fromReminder) {
        try {
            JSONObject objt = new JSONObject();
            objt.put("pack", pkg);
            objt.put("key", key);
            objt.put("title", notiTitles.get(pkg));
            if (fromReminder) {
                objt.put("reminder", "true");
            }
            String string = objt.toString();
            SettingsManager.getInstance(getApplicationContext()).setWpBundleChanged(string, 10002);
        } catch (Exception ignored) {
        }
        if (!fromReminder) {
            scheduleReminder(pkg, key, true);
        }
    }

    /**
     * While an effect is already running or a reminder is active, only ensures the view exists and
     * does not restart it. Otherwise it resets the overlay and, if canShowNoti and the orientation
     * settings allow, starts the effect with the stored title (or the key when there is no title
     * map) and tags it with key2.
     */
    public final void showOverlay(String key, String key2) {
        if (isConnected || isReminding) {
            if (overlayView == null) createOverlay();
        } else {
            resetOverlay();
            if (canShowNoti()) {
                isConnected = true;
                if (fullscreenOnly || portraitOnly) {
                    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                    int r;
                    if (wm != null) {
                        r = wm.getDefaultDisplay().getRotation();
                        // Orientation gate: landscape blocks portrait-only, portrait blocks
                        // full-screen-only, and a missing WindowManager blocks both, each clearing
                        // isConnected so a later call can try again.
                        if (r == Surface.ROTATION_90 || r == Surface.ROTATION_270) {
                            if (portraitOnly) {
                                isConnected = false;
                                return;
                            }
                        } else {
                            if (fullscreenOnly) {
                                isConnected = false;
                                return;
                            }
                        }
                    } else {
                        isConnected = false;
                        return;
                    }
                }
                if (overlayView == null) {
                    createOverlay();
                }
                overlayView.showEffect(key, notiTitles != null ? (String) notiTitles.get(key) : key, false);
                overlayView.setTag(key2);
                overlayView.setBackgroundColor(0x00000000);
                overlayView.setBackgroundColor(0xFF000000);
                overlayHandler.removeCallbacks(hideRunnable);
                overlayHandler.postDelayed(hideRunnable, 200);
            }
        }
    }

    /**
     * Fires the content intent of the active notification with this key, if the listener is
     * connected. On API 34 and later the intent is sent with an ActivityOptions bundle prepared by
     * t_2.e. A cancelled or failed intent is ignored.
     */
    public final void openNotiContent(String key) {
        if (listenerConnected) {
            final String[] target = new String[]{key};
            try {
                for (StatusBarNotification n : getActiveNotifications(target)) {
                    if (n != null) {
                        Notification notification = n.getNotification();
                        PendingIntent contentIntent = notification.contentIntent;
                        if (contentIntent != null) {
                            if (Build.VERSION.SDK_INT >= 34) {
                                ActivityOptions options = ActivityOptions.makeBasic();
                                options.setPendingIntentBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED);
                                notification.contentIntent.send(null, 0, null, null, null, null, options.toBundle());
                            } else {
                                contentIntent.send();
                            }
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Dispatches every message code sent to handler: settings reloads (200 to 204), reminder start
     * and end (10001, 10002), overlay and launch control (negative codes), config reloads, and,
     * for any other code, one step of the mixer cycle.
     */
    @Override
    public final boolean handleMessage(Message msg) {
        // 200200 is accepted and ignored.
        if (msg.what == 200200) {
            return true;
        }
        if (msg.what == 777) {
            resetOverlay();
            return true;
        } else if (msg.what == 200) {
            loadSettings();
            return true;
        } else if (msg.what == 201) {
            loadEnabledApps(null);
            return true;
        } else if (msg.what == 202) {
            loadPartialApps(null);
            return true;
        } else if (msg.what == 203) {
            loadBlockedApps(null);
            return true;
        } else if (msg.what == 204) {
            loadCustomUsers(null);
            return true;
        } else if (msg.what == 10001) {
            // Starts reminding: a pending reminder armed by scheduleReminder is posted as
            // notification 999713095, and its counter restarts at zero.
            isReminding = true;
            if (pendingReminder) {
                pendingReminder = false;
                String pkg = pendingTitle;
                String atag = pendingText;
                reminderCount = 0;
                String notifyChannel = "AOE " + getString(R.string.repeater);
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager.areNotificationsEnabled()) {
                    NotificationChannel notificationChannel = null;
                    try {
                        notificationChannel = notificationManager.getNotificationChannel("aoe_noti");
                    } catch (Exception ignored) {
                    }
                    // The aoe_noti channel is created once, with sound, vibration and lights
                    // turned off, and reused afterwards.
                    if (notificationChannel == null) {
                        notificationChannel = new NotificationChannel("aoe_noti", notifyChannel, NotificationManager.IMPORTANCE_DEFAULT);
                        notificationChannel.setDescription("aoe_noti");
                        notificationChannel.setVibrationPattern(new long[]{0L});
                        notificationChannel.setSound(null, null);
                        notificationChannel.enableLights(false);
                        notificationChannel.enableVibration(false);
                        notificationManager.createNotificationChannel(notificationChannel);
                    }
                    NotificationCompat.Builder notBuild = new NotificationCompat.Builder(this, "aoe_noti");
                    notBuild.setSmallIcon(R.drawable.ic_noty);
                    // Read back by handleReminderNoti as package (title) and stored summary
                    // (text), and by cancelNotiByText as the notification key (info text).
                    notBuild.setContentTitle(atag);
                    notBuild.setContentText((CharSequence) notiTitles.get(atag));
                    notBuild.setContentInfo(pkg);
                    notBuild.setSound(null);
                    notBuild.setVibrate(new long[]{0L});
                    notBuild.setAutoCancel(true);
                    notBuild.setCategory("msg");

                    // A unique action keeps each reminder's PendingIntent distinct.
                    Intent mesIntent = new Intent();
                    // A timestamp as action makes each Intent distinct, so FLAG_UPDATE_CURRENT
                    // does not merge it with an earlier PendingIntent; FLAG_IMMUTABLE is required
                    // from API 31.
                    mesIntent.setAction(Long.toString(System.currentTimeMillis()));
                    notBuild.setContentIntent(PendingIntent.getActivity(
                            this,
                            0,
                            mesIntent,
                            Build.VERSION.SDK_INT >= 31 ? (PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE) : PendingIntent.FLAG_UPDATE_CURRENT));
                    notBuild.setOngoing(false);
                    notBuild.setPriority(NotificationCompat.PRIORITY_HIGH);
                    // This id is the one onNotificationPosted, snoozeAll and cancelNotiByText look
                    // for.
                    notificationManager.notify(999713095, notBuild.build());
                }
            }
            // aodActive is set by message -3 half a second later, not immediately.
            Message m = handler.obtainMessage(-3);
            handler.sendMessageDelayed(m, 500);
            clearOverlayView();
            handling = true;
            if (notificationsRun && (mixerMode || priorityMode)) {
                if (mixerMode) {
                    loadMixerAsync(false);
                } else if (priorityMode) {
                    refreshPriorityAsync();
                }
            }
            return true;
        } else if (msg.what == 10002) {
            // Ends reminding. If the user is neither active nor on a locked keyguard, the
            // recent-connect and ignore flags are also cleared.
            isReminding = false;
            aodActive = false;
            isConnected = false;
            if (!isUserActive(true)) {
                connectedRecently = false;
                ignoreNoti = false;
            }
            return true;
        } else if (msg.what == 10003) {
            // Cancels pending reminders; an afterPowerButton extra also records the power-button
            // event and resets the overlay.
            cancelAllNoti(false);
            Bundle extras = msg.getData();
            if (extras != null && extras.containsKey("afterPowerButton")) {
                afterPowerButton = true;
                resetOverlay();
                return true;
            }
            return true;
        } else if (msg.what == 10004) {
            // Falls back to 18000 ms when the bundle carries no remindAfter value;
            // onSharedPreferenceChanged always supplies one, defaulting to 5000.
            snoozeAll(msg.getData().getInt("remindAfter", 18000));
            return true;
        } else if (msg.what == 10005) {
            ignoreNoti = true;
            return true;
        } else if (msg.what == 10006) {
            isConnected = false;
            resetOverlay();
            return true;
        } else if (msg.what == 10007) {
            Bundle extras = msg.getData();

            if (listenerConnected) {
                // Config reloads run only while the listener is connected; 10007, 100077, 100101
                // and 10011 differ only in the consumer mode used on the loaded result.
                loadConfigAsync().thenAcceptAsync(new NotificationsConsumer(this, 4), ContextCompat.getMainExecutor(this)).exceptionally(new ExceptionHandler(2));
            }
            return true;
        } else if (msg.what == 100077) {
            Bundle extras = msg.getData();

            if (listenerConnected) {
                loadConfigAsync().thenAcceptAsync(new NotificationsConsumer(this, 5), ContextCompat.getMainExecutor(this)).exceptionally(new ExceptionHandler(2));
            }
            return true;
        } else if (msg.what == 10008) {
            // connectedRecently makes the next canShowNoti call return false and clear the flag,
            // and stops checkPendingActions until it is cleared.
            connectedRecently = true;
            return true;
        } else if (msg.what == 10009) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // Re-reads only the disabled flag, from the default preferences rather than from
            // SettingsManager.
            disabled = pref.getBoolean("isDisabled_boolean", false);
            return true;

        } else if (msg.what == 10010) {

            Bundle extras = msg.getData();
            // Only a bundle carrying notification_intent opens a notification's content; noti_key
            // defaults to the text "null".
            if (extras.containsKey("notification_intent")) {
                String key = extras.getString("noti_key");
                openNotiContent(key);
            }
            return true;
        } else if (msg.what == 100101) {
            Bundle extras = msg.getData();
            int wid = extras.getInt("widget_id", 0);
            // Widget id 0 means widgets were added or removed: widgetEnabled is recomputed and the
            // config reloaded while any remain.
            if (wid == 0) {
                AppWidgetManager widgetManager = AppWidgetManager.getInstance(getApplicationContext());
                int[] appWidgetIds = widgetManager.getAppWidgetIds(new ComponentName(
                        getApplicationContext(), NotiWidgetProvider.class));
                widgetEnabled = appWidgetIds.length > 0;
                if (widgetEnabled) {
                    loadConfigAsync().thenAcceptAsync(new NotificationsConsumer(this, 0), ContextCompat.getMainExecutor(this)).exceptionally(new ExceptionHandler(2));
                }
            }
            return true;
        } else if (msg.what == 10011) {
            loadConfigAsync().thenAcceptAsync(new NotificationsConsumer(this, 2), ContextCompat.getMainExecutor(this)).exceptionally(new ExceptionHandler(2));
            return true;
        } else if (msg.what == -6) {
            // Stops the effect only if the overlay is attached and still tagged with the key
            // carried in msg.obj.
            if (overlayView != null && overlayView.isAttachedToWindow() && overlayView.getTag().toString().equals(msg.obj)) {
                overlayView.hideEffect();
                overlayView.setTag("");
            }
            return true;
        } else if (msg.what == -5) {
            return true;
        } else if (msg.what == -444) {
            // Fallback launch 1400 ms after launchNotiActivity; it removes the -4 attach launch so
            // the activity starts once. Skipped while reminding.
            if (!isReminding) {
                Intent intent = (Intent) msg.obj;
                try {
                    startActivity(intent);
                } catch (Exception ignored) {
                }
                handler.removeMessages(-4);
                clearOverlayView();
            }
            return true;
        } else if (msg.what == -4) {
            // Attach-triggered launch; it always clears the overlay and removes the -444 fallback,
            // even while reminding.
            Intent intent = (Intent) msg.obj;
            if (!isReminding) {
                try {
                    startActivity(intent);
                } catch (Exception ignored) {
                }
            }
            clearOverlayView();
            handler.removeMessages(-444);
            return true;
        } else if (msg.what == -1 && msg.obj != null) {
            // A -1 message without obj does not match here and falls through to the mixer branch
            // below.
            isConnected = false;
            return true;
        } else if (msg.what == -2) {
            // Replays pending work, then flips handling; handleNotification clears handling when
            // it replays an entry, so this flip can leave it set.
            checkPendingActions();
            handling = !handling;
            return true;
        } else if (msg.what == -3) {
            aodActive = true;
            return true;
        } else {
            // Mixer cycle. Outside a reminder and with no mixer running it stops: the index and
            // lists are cleared and messages 0 to 100 are removed.
            if (!(isReminding || mixerRunning)) {
                if (uiHandler != null) {
                    handler.removeMessages(messageIndex);
                }
                messageIndex = 0;
                if (mixerPackages != null) {
                    mixerPackages.clear();
                }
                if (mixerTitles != null) {
                    mixerTitles.clear();
                }

                if (uiHandler != null) {
                    handler.removeMessages(messageIndex);
                }
                for (int i = 0; i <= 100; i++) {
                    handler.removeMessages(i);
                }
                return true;
            }
            if (uiHandler != null) {
                handler.removeMessages(messageIndex);
            }
            // Publishes the current package, then schedules the next index after 1000 ms when a
            // mixer is running and 2000 ms otherwise. Example with packages [a, b]: code 0 shows
            // a, code 1 shows b, code 2 is past the end and resets to 0, which shows a again.
            if (messageIndex < mixerPackages.size()) {
                try {
                    JSONObject objt = new JSONObject();
                    objt.put("pack", mixerPackages.get(messageIndex));
                    objt.put("key", "" + findKeyByValue(notiKeyMap, (String) mixerPackages.get(messageIndex)));
                    objt.put("title", mixerTitles.get(mixerPackages.get(messageIndex)));
                    objt.put("mixer", "true");
                    String string = objt.toString();
                    SettingsManager.getInstance(getApplicationContext()).setMaBundleChanged(string, 10001);
                    SettingsManager.getInstance(getApplicationContext()).setAsBundleChanged(string, 10002);
                    SettingsManager.getInstance(getApplicationContext()).setAsBundleChanged(string, 10001);
                } catch (Exception ignored) {
                }
                messageIndex = messageIndex + 1;
                if (uiHandler != null) {
                    Message m = handler.obtainMessage(messageIndex);
                    handler.sendMessageDelayed(m, mixerRunning ? 1000 : 2000);
                }
            } else {
                messageIndex = 0;
                if (uiHandler != null) {
                    Message mssg = handler.obtainMessage(0);
                    handler.sendMessage(mssg);
                }
            }
            return true;
        }
    }

    /**
     * Unregisters first so the receiver is never registered twice, then builds the action list
     * from the current flags, so it must run after loadSettings has set them.
     */
    public final void registerScreenReceiver() {
        if (screenReceiver != null) {
            try {
                unregisterReceiver(screenReceiver);
                receiverRegistered = false;
            } catch (Exception ignored) {
            }
        }
        IntentFilter screenIntentFilter = new IntentFilter();

        screenIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenIntentFilter.addAction(Intent.ACTION_USER_PRESENT);

        if (runOverAod) {
            screenIntentFilter.addAction(Intent.ACTION_DREAMING_STARTED);
            screenIntentFilter.addAction(Intent.ACTION_DREAMING_STOPPED);
        }
        // Phone state changes are subscribed only when READ_PHONE_STATE is granted (0 is
        // PackageManager.PERMISSION_GRANTED).
        int isReadPhoneGranted = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        if (isReadPhoneGranted == 0) {
            screenIntentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        }
        if (chargeRun || chargeToClose || chargeToRun) {
            screenIntentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
            screenIntentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        }
        if (batteryRestricted || (chargeRun && chargeFull)) {
            screenIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        }
        if (headsetRun || headsetRestrict || (musicer && musicerHeadset)) {
            screenIntentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        }
        if (recentAppsRun) {
            screenIntentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        }
        if (ringerRestrict) {
            screenIntentFilter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
        }
        // The tools-controller action is always included; from API 33 the receiver must declare
        // itself exported to receive it.
        screenIntentFilter.addAction("com.zenravia.aoe.TOOLS_CONTROLLER");
        try {
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(screenReceiver, screenIntentFilter, Context.RECEIVER_EXPORTED);
            } else {
                registerReceiver(screenReceiver, screenIntentFilter);
            }
            receiverRegistered = true;
        } catch (Exception e) {
            receiverRegistered = false;
        }
    }

    /**
     * Master gate for showing anything. It needs overlay permission and the service enabled, and
     * fails for the AOD tap mode while the user is active (unless a mixer runs), for the charging
     * and DND rules, for low battery, silent ringer, a connected headset when restricted, and the
     * sleep window. It also consumes connectedRecently: one call returns false and clears it.
     */
    public final boolean canShowNoti() {
        if (canDrawOverlays) {
            if (!disabled) {
                if (!runOverAodTap || !runOverAodTapTemp || mixerRunning || !isUserActive(true)) {
                    if (!chargeToClose || !isCharging) {
                        if (!chargeToRun || isCharging) {
                            if (connectedRecently) {
                                connectedRecently = false;
                                return false;
                            }
                            if (!batteryRestricted || batteryLevel >= batteryThreshold) {
                                if (!ringerRestrict || !ringerSilent) {
                                    if (dndToClose) {
                                        int dnd = getCurrentInterruptionFilter();
                                        // Only INTERRUPTION_FILTER_UNKNOWN and
                                        // INTERRUPTION_FILTER_ALL count as Do Not Disturb being
                                        // off.
                                        if (!(dnd == INTERRUPTION_FILTER_UNKNOWN || dnd == INTERRUPTION_FILTER_ALL))
                                            return false;
                                    }
                                    if (headsetRestrict) {
                                        if (headsetConnected) return false;
                                    }
                                    if (sleepEnabled) {
                                        String cTime;
                                        try {
                                            Date now = new Date();
                                            cTime = timeFormat.format(now);
                                        } catch (NullPointerException e) {
                                            timeFormat = new SimpleDateFormat("HHmm", Locale.ENGLISH);
                                            cTime = timeFormat.format(new Date());
                                        }
                                        // "HHmm" parses to an integer such as 130 for 01:30,
                                        // comparable with sleepStart and sleepEnd.
                                        int hourTime = Integer.valueOf(cTime);

                                        // A window that does not wrap, such as 1300 to 1500,
                                        // blocks when start <= now <= end. A wrapping window such
                                        // as 2300 to 1000 blocks when now >= start or now <= end:
                                        // 130 is blocked and 1200 passes. Equal start and end
                                        // never block.
                                        return !((sleepEnd > sleepStart)
                                                && hourTime >= sleepStart
                                                && hourTime <= sleepEnd)
                                                && !((sleepEnd < sleepStart)
                                                && (hourTime >= sleepStart || hourTime <= sleepEnd));
                                    }
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Cancels every notification this app has posted, including the reminder, and resets the
     * reminder counter; without cancelAll it acts only when reminders are enabled.
     */
    public final void cancelAllNoti(boolean cancelAll) {
        if (notyReminder || cancelAll) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                try {
                    manager.cancelAll();
                } catch (Exception ignored) {
                }
                reminderCount = 0;
                hasPendingNoty = false;
            }
        }
    }

    /**
     * Compares the reminder's info text with text exactly and cancels notification 999713095 on a
     * match.
     */
    public final void cancelNotiByText(String text) {
        if (notyReminder) {
            // Only cancels reminder notifications whose info text matches.
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                try {
                    StatusBarNotification[] statusBarNotifications = notificationManager.getActiveNotifications();
                    for (StatusBarNotification sbn : statusBarNotifications) {
                        if (sbn.getId() == 999713095) {
                            Notification notification = sbn.getNotification();
                            Bundle extras = notification.extras;
                            CharSequence infoText = extras.getCharSequence("android.infoText");
                            if (infoText != null) {
                                if (infoText.toString().equals(text)) {
                                    notificationManager.cancel(sbn.getId());
                                    reminderCount = 0;
                                    hasPendingNoty = false;
                                }
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    public final void hideOverlay() {
        if (overlayView != null) {
            overlayView.hideEffect();
            overlayView.setTag("");
        }
    }

    public final void ensureHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper(), this);
        }
    }

    /**
     * Registers for settings changes and drops any old receiver registration (loadSettings
     * registers it again), then creates a non-reference-counted partial wake lock so a single
     * release frees it however many timed acquires were made.
     */
    @Override
    public final void onListenerConnected() {
        super.onListenerConnected();
        ensureHandler();
        SharedPreferences pref = getApplicationContext().getSharedPreferences("settingsPref", Context.MODE_PRIVATE);
        pref.registerOnSharedPreferenceChangeListener(this);
        if (screenReceiver != null) {
            try {
                unregisterReceiver(screenReceiver);
                receiverRegistered = false;
            } catch (Exception ignored) {
            }
        }
        listenerConnected = true;
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "aoee:aoenlip");
        wakeLock.setReferenceCounted(false);
        loadSettings();
    }

    /**
     * Tears down in dependency order: pending messages and the config load first, then the
     * overlay, media, notifications, receiver and observer, then the wake lock. It then asks the
     * system to rebind the listener.
     */
    @Override
    public final void onListenerDisconnected() {
        if (uiHandler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        synchronized (Nli.this) {
            if (pendingFuture != null && !pendingFuture.isDone()) {
                pendingFuture.cancel(true);
            }
        }
        hideOverlay();
        if (overlayView != null) {
            overlayView.removeOnAttachStateChangeListener(this);
        }
        overlayView = null;
        unregisterMediaListeners();
        cancelAllNoti(true);
        if (screenReceiver != null) {
            try {
                unregisterReceiver(screenReceiver);
                receiverRegistered = false;
            } catch (Exception ignored) {
            }
        }
        try {
            getApplicationContext().getContentResolver().unregisterContentObserver(settingsObserver);
        } catch (Exception ignored) {
        }
        listenerConnected = false;
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
        try {
            NotificationListenerService.requestRebind(new ComponentName(getPackageName(), "com.zenravia.aoe.notifications.Nli"));
        } catch (Exception ignored) {
        }
        SharedPreferences pref = getApplicationContext().getSharedPreferences("settingsPref", Context.MODE_PRIVATE);
        pref.unregisterOnSharedPreferenceChangeListener(this);
        super.onListenerDisconnected();
    }

    @Override
    public final void onNotificationPosted(StatusBarNotification sbn) {
        // Ongoing notifications are ignored unless dontFilterOngoing is set; nothing is handled
        // while disabled or while loadSettings is rebuilding state (updating).
        if (sbn != null && !(sbn.isOngoing() && !dontFilterOngoing)) {

            if (!disabled && !updating) {

                if (!initialized) loadSettings();

                if (!receiverRegistered) registerScreenReceiver();

                int id = sbn.getId();
                final boolean firstPost = !postedKeys.contains(sbn.getKey());
                // With neither notification nor charge triggers enabled, posts matter only during
                // a reminder, where enabled apps are published to the mixer views and the
                // notification is reported.
                if (!notificationsRun && !chargeRun) {
                    if (isReminding) {
                        if (!isFiltered(sbn, true)) {

                            String pkg = sbn.getPackageName();
                            if (enabledApps.contains(pkg)) {
                                try {
                                    JSONObject objt = new JSONObject();
                                    objt.put("pack", pkg);
                                    objt.put("key", "" + findKeyByValue(notiKeyMap, (String) pkg));
                                    objt.put("title", notiTitles.get(pkg));
                                    objt.put("mixer", "true");
                                    String string = objt.toString();
                                    SettingsManager.getInstance(getApplicationContext()).setMaBundleChanged(string, 10001);
                                    SettingsManager.getInstance(getApplicationContext()).setAsBundleChanged(string, 10002);
                                    SettingsManager.getInstance(getApplicationContext()).setAsBundleChanged(string, 10001);
                                } catch (Exception ignored) {
                                }
                            }
                            reportNotification(sbn, false);

                        } else if (sbn.isGroup()) {
                            reportNotification(sbn, false);
                        }
                    }
                } else {
                    // Notifications with id 999713 are skipped; 999713095 is this service's
                    // reminder.
                    if (id != 999713) {
                        if (id == 999713095) {

                            // Hold the wake lock for 2 seconds.
                            try {
                                if (wakeLock != null) {
                                    wakeLock.acquire(2000);
                                }
                            } catch (SecurityException ignored) {
                            }


                            // hasPendingNoty is set when the reminder is snoozed, so this post is
                            // the snooze expiring: it is handled if the user is active and
                            // cancelled otherwise.
                            if (hasPendingNoty) {
                                if (isUserActive(true)) {
                                    hasPendingNoty = false;
                                    handleReminderNoti(sbn);
                                    SettingsManager.getInstance(getApplicationContext()).setMaChanged(10003);
                                    SettingsManager.getInstance(getApplicationContext()).setAsChanged(10004);
                                    SettingsManager.getInstance(getApplicationContext()).setWpChanged();
                                } else {
                                    cancelAllNoti(false);
                                }
                            } else if (notyReminder && justReminder) {
                                // In reminder-only mode each repost is snoozed again until
                                // reminderLimit is reached.
                                snoozeAll(reminderTime);
                            } else {
                                // Without an AOD display, an active user outside a reminder gets
                                // the reminder replayed; the changes below are published in every
                                // case.
                                if (!runOverAod || !isAodTapEnabled(false)) {
                                    if (!isReminding && isUserActive(true)) {
                                        hasPendingNoty = false;
                                        handleReminderNoti(sbn);
                                        SettingsManager.getInstance(getApplicationContext()).setMaChanged(10003);
                                        SettingsManager.getInstance(getApplicationContext()).setAsChanged(10004);
                                        SettingsManager.getInstance(getApplicationContext()).setWpChanged();
                                    }
                                }
                                SettingsManager.getInstance(getApplicationContext()).setMaChanged(10003);
                                SettingsManager.getInstance(getApplicationContext()).setAsChanged(10004);
                                SettingsManager.getInstance(getApplicationContext()).setWpChanged();
                            }
                        } else {
                            if (notificationsRun) {
                                connectedRecently = false;
                                // Only unfiltered notifications from enabled apps trigger the
                                // effect; title is the notification key, falling back to the
                                // package.
                                if (!(isFiltered(sbn, true))) {

                                    String pkg = sbn.getPackageName();
                                    String key = sbn.getKey();
                                    if (key == null) {
                                        key = sbn.getPackageName();
                                    }

                                    final String title = key;
                                    if (enabledApps.contains(pkg)) {

                                        // Hold the wake lock for 4 seconds.
                                        try {
                                            if (wakeLock != null) {
                                                wakeLock.acquire(4000);
                                            }
                                        } catch (SecurityException ignored) {
                                        }

                                        connectedRecently = false;

                                        // An inactive user is handled at once. For an active user
                                        // keyguardFlag is refreshed and, in reminder-only mode, a
                                        // reminder is armed unless the app opted out; otherwise it
                                        // is handled the same way.
                                        if (!isUserActive(true)) {
                                            this.isConnected = false;
                                            handleNotification(pkg, title, false, sbn);
                                            // Records key to package so removals and payloads can
                                            // find the key again.
                                            notiKeyMap.put(title, pkg);
                                        } else {
                                            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                                            if (keyguardManager != null) {
                                                int isKeyguardLocked = (isKeyguardLocked()) ? 1 : 0;
                                                keyguardFlag = isKeyguardLocked == 1;
                                            } else {
                                                keyguardFlag = true;
                                            }

                                            if (notyReminder && justReminder) {
                                                SettingsManager settings = PrefsProvider.settings(getApplicationContext());
                                                boolean excludeFromReminder = settings.getBoolean(pkg + "_excludeFromReminder", false);
                                                if (!excludeFromReminder) {
                                                    scheduleReminder(pkg, title, true);
                                                } else {
                                                    cancelAllNoti(false);
                                                }
                                            } else {
                                                this.isConnected = false;
                                                handleNotification(pkg, title, false, sbn);
                                                notiKeyMap.put(title, pkg);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // For the hidden-AOD views, any post that passes the blocked-package check
                // publishes change 10003.
                if (id != 999713095) {
                    if ((runOverAodHidden && runOverAodHiddenTemp) || (aodPlus && runOverAodHiddenTemp)) {
                        if (firstPost) postedKeys.remove(sbn.getKey());
                        if (!isFiltered(sbn, false)) {
                            SettingsManager.getInstance(getApplicationContext()).setAsChanged(10003);
                        }
                    }
                }
                if (widgetEnabled) {
                    if (id != 999713095 && id != 999713) {
                        if (firstPost) postedKeys.remove(sbn.getKey());
                        sendWidgetUpdate(sbn);
                    }
                }
            }

        }
    }

    @Override
    public final void onNotificationRemoved(StatusBarNotification sbn, NotificationListenerService.RankingMap rankingMap, int reason) {
        super.onNotificationRemoved(sbn, rankingMap, reason);
        if (sbn != null) {
            try {
                String pkg = sbn.getPackageName();
                String key = sbn.getKey();
                if (key == null) {
                    key = sbn.getPackageName();
                }
                // Forgets a progress key so its next post passes isFiltered again.
                postedKeys.remove(key);
                if (isReminding) {
                    try {
                        JSONObject objt = new JSONObject();
                        objt.put("pack", pkg);
                        objt.put("key", key);
                        String string = objt.toString();
                        SettingsManager.getInstance(getApplicationContext()).setMaBundleChanged(string, 10004);
                    } catch (Exception ignored) {
                    }
                }

                // Removal of a tracked notification (not by snoozing, not the reminder) clears its
                // effect, queue entry and title; removal of the reminder by snoozing sets
                // hasPendingNoty for the repost handled in onNotificationPosted.
                final boolean wasTracked = notiKeyMap.containsKey(key);
                if (reason != REASON_SNOOZED && sbn.getId() != 999713095) {
                    if (notiKeyMap.containsKey(key)) {
                        notiKeyMap.remove(key, pkg);
                        removeNoti(key, pkg);
                    }
                } else {
                    if (reason == REASON_SNOOZED && sbn.getId() == 999713095) {
                        if (listenerConnected) hasPendingNoty = true;
                    }
                }

                // During a reminder with the mixer on, removing one of the tracked notifications
                // rebuilds the mixer list.
                if (isReminding) {
                    if (wasTracked || !notiKeyMap.isEmpty()) {
                        if (wasTracked) {
                            if (mixerMode) {
                                loadMixerAsync(false);
                            }
                        }
                    }
                }

                // Refreshes the hidden-AOD config on every removal.
                if ((runOverAodHidden && runOverAodHiddenTemp) || (aodPlus && runOverAodHiddenTemp)) {
                    loadConfigAsync().thenAcceptAsync(new NotificationsConsumer(this, 6), ContextCompat.getMainExecutor(this)).exceptionally(new ExceptionHandler(2));
                }
                // Tells the widgets the notification is gone; unlike posting, no title or icon is
                // sent.
                if (widgetEnabled) {
                    if (sbn.getId() != 999713095) {
                        if (!isFiltered(sbn, true)) {
                            Intent intent = new Intent(this, NotiWidgetProvider.class);
                            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                            AppWidgetManager widgetManager = AppWidgetManager.getInstance(getApplicationContext());
                            int[] appWidgetIds = widgetManager.getAppWidgetIds(new ComponentName(
                                    getApplication(), NotiWidgetProvider.class));
                            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
                            intent.putExtra("noti", true);
                            intent.putExtra("noti_added", false);
                            intent.putExtra("noti_id", sbn.getId());
                            intent.putExtra("noti_pack", sbn.getPackageName());
                            intent.putExtra("noti_key", key);
                            intent.setPackage("com.zenravia.aoe");
                            sendBroadcast(intent);
                        }
                    }
                }
                postedKeys.remove(key);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Each written preference key becomes a handler message: SETTINGS_CHANGED reloads everything
     * (200), and the SUB_ and NLI_ keys carry the message code in a companion int preference.
     */
    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPref, String key) {

        if (key.equals("SETTINGS_CHANGED")) {
            handler.sendEmptyMessage(200);
        } else if (key.equals("SUB_SETTINGS_CHANGED")) {
            int what = sharedPref.getInt("SUB_SETTINGS_CHANGED_KEY", 202);
            handler.sendEmptyMessage(what);
        } else if (key.equals("NLI_CHANGED")) {
            int what = sharedPref.getInt("NLI_CHANGED_KEY", 10001);
            handler.sendEmptyMessage(what);
        } else if (key.equals("NLI_BUNDLE_CHANGED")) {
            int what = sharedPref.getInt("NLI_BUNDLE_CHANGED_KEY", 10001);
            Message message = handler.obtainMessage(what);
            Bundle extra = new Bundle();
            // The bundle is filled according to the code: 10001 gets tempScreenTimeout (default
            // 8000), 10003 gets afterPowerButton, 10004 gets remindAfter (default 5000), 10010
            // gets notification_intent and noti_key.
            if (sharedPref.getInt("NLI_BUNDLE_CHANGED_KEY", 10001) == 10001) {
                int i = sharedPref.getInt("NLI_BUNDLE_CHANGED_I", 8000);
                extra.putInt("tempScreenTimeout", i);
            } else if (sharedPref.getInt("NLI_BUNDLE_CHANGED_KEY", 10001) == 10003) {
                extra.putBoolean("afterPowerButton", sharedPref.getBoolean("NLI_BUNDLE_CHANGED_B", false));
            } else if (sharedPref.getInt("NLI_BUNDLE_CHANGED_KEY", 10001) == 10004) {
                int i = sharedPref.getInt("NLI_BUNDLE_CHANGED_I", 5000);
                extra.putInt("remindAfter", i);
            } else if (sharedPref.getInt("NLI_BUNDLE_CHANGED_KEY", 10001) == 10010) {
                boolean b = sharedPref.getBoolean("NLI_BUNDLE_CHANGED_B", true);
                String s = sharedPref.getString("NLI_BUNDLE_CHANGED_S", "null");
                extra.putBoolean("notification_intent", b);
                extra.putString("noti_key", s);
            }
            message.setData(extra);
            handler.sendMessage(message);
        }
    }

    @Override
    public final void onViewAttachedToWindow(View view) {
        // The attach that launchNotiActivity waited for: it schedules the -4 launch of
        // pendingIntent 200 ms later, once, unless one is already queued.
        isConnected = false;
        if (pendingAttach) {
            pendingAttach = false;
            if (!handler.hasMessages(-4)) {
                Message message = handler.obtainMessage(-4);
                message.obj = pendingIntent;
                handler.sendMessageDelayed(message, 200);
            }
        }
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
        isConnected = false;
        if (pendingAttach) {
            pendingAttach = false;
        }
    }

    /**
     * Returns the in-flight load if one is running, so overlapping callers chain onto the same
     * result; a new load starts only after the previous one is done. supplyAsync without an
     * executor runs the supplier on the common ForkJoin pool.
     */
    public final CompletableFuture loadConfigAsync() {
        synchronized (Nli.this) {
            if (pendingFuture == null || pendingFuture.isDone()) {
                pendingFuture = CompletableFuture.supplyAsync(
                                new NotificationsSupplier(this, 0));
                return pendingFuture;
            }
            return pendingFuture;
        }
    }

    /**
     * Not deduplicated: every call starts a new load. The first mapper runs on the completing
     * thread, the second on the PrefsProvider executor, and any failure goes to
     * ClearStateFunction.
     */
    public final CompletableFuture loadMixerAsync(boolean reset) {
        return CompletableFuture.supplyAsync(
                        new NotificationsSupplier(this, 1))
                .thenApply(
                        new NotificationStateMapper(this, reset, 0))
                .thenApplyAsync(
                        new NotificationStateMapper(this, reset, 1),
                        ContextCompat.getMainExecutor(this))
                .exceptionally(new ClearStateFunction(this));
    }

    /**
     * Priority refresh only happens during a reminder.
     */
    public final void refreshPriorityAsync() {
        if (!isReminding) {
            return;
        }
        loadConfigAsync().thenAcceptAsync(
                        new NotificationsConsumer(this, 3),
                        ContextCompat.getMainExecutor(this))
                .exceptionally(new ExceptionHandler(2));
    }

    /**
     * Rebuilds all state from settings. updating stays true until the end, which makes
     * onNotificationPosted ignore posts meanwhile. Order matters: flags are read before
     * registerScreenReceiver and the observers use them.
     */
    public final void loadSettings() {
        SettingsObserver settingsObserver = this.settingsObserver;

        this.isReminding = false;
        hideOverlay();
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (km != null)
            this.cachedKeyguardLocked = isKeyguardLocked();

        this.initialized = true;
        this.isConnected = false;
        final KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager != null) {
            int isKeyguardLocked = isKeyguardLocked() ? 1 : 0;
            this.keyguardFlag = isKeyguardLocked == 1;
        } else {
            this.keyguardFlag = true;
        }

        if (this.enabledApps != null) {
            this.enabledApps.clear();
            this.enabledApps = null;
        }

        this.enabledApps = new HashSet();

        if (this.partialApps != null) {
            this.partialApps.clear();
            this.partialApps = null;
        }

        this.partialApps = new HashSet<String>();

        this.blockedApps = new HashSet<String>();

        if (this.pendingMap != null) {
            this.pendingMap.clear();
            this.pendingMap = null;
        }

        this.pendingMap = new LinkedHashMap<>();

        if (this.queuedNotifications != null) {
            this.queuedNotifications.clear();
            this.queuedNotifications = null;
        }

        this.queuedNotifications = new ArrayList<>();

        // The value itself is unused; reading it detects a stored value of the wrong type, which
        // is then removed.
        try {
            int usesTime = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("interactiveUsesTimes", 0);
        } catch (ClassCastException e) {
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().remove("interactiveUsesTimes").apply();
        }

        if (this.notiTitles != null) {
            this.notiTitles.clear();
            this.notiTitles = null;
        }

        this.notiTitles = new HashMap();
        this.updating = true;

        final SettingsManager settings = PrefsProvider.settings(getApplicationContext());

        this.stickerEnabled = settings.getBoolean("isticker", false);
        settings.getBoolean("p_new", false);
        // Disabled if either store says so.
        this.disabled = settings.getBoolean("isDisabled", false) || PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("isDisabled_boolean", false);
        settings.getBoolean("isnoty", false);
        this.runOverAodTap = settings.getBoolean("RunOverAODTAP", false);
        this.runOverAodTapTemp = settings.getBoolean("RunOverAODTAPTemp", false);
        this.runOverAodHiddenTemp = settings.getBoolean("RunOverAODHIDETemp", false);
        this.aodPlus = settings.getBoolean("isAodPlus", false);
        this.runOverAodHidden = settings.getBoolean("RunOverAODHIDED", false);
        // Tap or hidden AOD modes imply running over AOD.
        this.runOverAod = settings.getBoolean("RunOverAOD", false) || this.runOverAodHidden || this.runOverAodTap;
        // Example: the default "manually,notifications," splits into manually and notifications,
        // since split drops the trailing empty entry.
        String[] strArr = settings.getString("run_string", "manually,notifications,").split(",");
        HashSet hashSet = new HashSet(Arrays.asList(strArr));
        // mixednoty counts as notifications when AOD can show the effect and as always-run
        // otherwise. isAodTapEnabled here reads the manufacturer flags and setting keys, which are
        // only assigned further down, so both flags are computed again once those are set.
        this.notificationsRun = hashSet.contains("notifications") || (hashSet.contains("mixednoty") && this.runOverAod && isAodTapEnabled(false));
        this.musicRun = hashSet.contains("music");
        this.chargeRun = hashSet.contains("charge");
        this.headsetRun = hashSet.contains("headset");
        this.recentAppsRun = hashSet.contains("recent_apps");
        this.alwaysLiterary = hashSet.contains("always_literary");
        this.callsRun = hashSet.contains("calls");
        this.flashRun = hashSet.contains("flash");
        this.alwaysRun = hashSet.contains("always") || (hashSet.contains("mixednoty") && (!this.runOverAod || !isAodTapEnabled(false))) || hashSet.contains("aminute");
        this.chargeWireless = settings.getBoolean("runChargeWireless", false);
        this.chargeFull = settings.getBoolean("runChargeFull", true);
        this.musicer = settings.getBoolean("isMusicer", false);
        this.musicerHeadset = settings.getBoolean("musicerHeadst", false);
        loadEnabledApps(settings);
        loadPartialApps(settings);
        loadBlockedApps(settings);
        loadCustomUsers(settings);

        // An unrecognised value leaves the previous mode unchanged.
        String mode = settings.getString("RunOntificationWhen", "off");
        switch (mode) {
            case "on":
                notificationMode = 1;
                break;
            case "off":
                notificationMode = 0;
                break;
            case "both":
                notificationMode = 2;
                break;
        }
        mode = settings.getString("RunChargeWhen", "on");
        switch (mode) {
            case "on":
                chargeMode = 1;
                break;
            case "off":
                chargeMode = 0;
                break;
            case "both":
                chargeMode = 2;
                break;
        }
        mode = settings.getString("RunMusicWhen", "off");
        switch (mode) {
            case "on":
                musicMode = 1;
                break;
            case "off":
                musicMode = 0;
                break;
            case "both":
                musicMode = 2;
                break;
        }
        mode = settings.getString("RunHeadsetWhen", "off");
        switch (mode) {
            case "on":
                headsetMode = 1;
                break;
            case "off":
                headsetMode = 0;
                break;
            case "both":
                headsetMode = 2;
                break;
        }
        dontFilterOngoing = settings.getBoolean("dontFilterOngoing", false);
        fullscreenOnly = settings.getBoolean("fullscreenOnly", false);
        portraitOnly = settings.getBoolean("portraitOnly", false);

        runOverLockWallpaper = settings.getBoolean("runOverLockW", false);

        notyReminder = settings.getBoolean("notyReminder", true);
        chargingReminder = settings.getBoolean("chargingReminder", true) && notyReminder;
        chargeToClose = settings.getBoolean("chargetoclose", false);
        chargeToRun = settings.getBoolean("chargetorun", false);
        dndToClose = settings.getBoolean("dndtoclose", false);
        batteryRestricted = settings.getBoolean("batteryResteict", false);
        headsetRestrict = settings.getBoolean("pudsResteict", false);
        ringerRestrict = settings.getBoolean("ringerResteict", false);
        reminderLimit = settings.getInt("reminderLimit", 2);
        // Stored in seconds, used in milliseconds.
        reminderTime = settings.getInt("reminderTime", 5) * 1000;
        reminderCount = 0;
        mixerMode = settings.getBoolean("notyMixer", false);
        priorityMode = settings.getBoolean("notyPriority", false);
        justReminder = settings.getBoolean("justReminder", false);
        // lightingCancel keeps replayed pendingMap entries queued instead of removing them.
        lightingCancel = settings.getInt("lightingCancling", 0) == 1;
        if (batteryRestricted) {
            batteryThreshold = settings.getInt("batteryabove", 50);
        }
        sleepEnabled = settings.getBoolean("issleep", false);
        if (sleepEnabled) {
            String sleepStartStr = settings.getString("sleep_start", "23:00");
            String sleepEndStr = settings.getString("sleep_end", "10:00");
            // "23:00" becomes 2300 for the HHmm comparison in canShowNoti.
            sleepStart = Integer.valueOf(sleepStartStr.replace(":", ""));
            sleepEnd = Integer.valueOf(sleepEndStr.replace(":", ""));
        }
        if (batteryRestricted) {
            BatteryManager batManager = (BatteryManager) getSystemService(BATTERY_SERVICE);
            if (batManager != null) {
                batteryLevel = batManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            }
        }

        this.timeFormat = new SimpleDateFormat("HHmm", Locale.ENGLISH);
        // The charging state is read once from the sticky battery intent, counting AC, USB and
        // wireless plugs; afterwards the receiver keeps it current.
        if (this.chargeRun || chargeToClose || chargeToRun) {
            Intent batIntent;
            if (Build.VERSION.SDK_INT >= 33) {
                batIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED), Context.RECEIVER_EXPORTED);
            } else {
                batIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            }
            if (batIntent != null) {
                final int plugged = batIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                this.isCharging = plugged == BatteryManager.BATTERY_PLUGGED_AC ||
                        plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS ||
                        plugged == BatteryManager.BATTERY_PLUGGED_USB;
            }
        }

        // The setting keys are assembled from fixed literals: characters are deleted at the listed
        // positions, each index counted after the earlier deletions, the span from index 4 up to
        // six before the end is reversed by swapping, and a fixed substring is kept.
        StringBuilder strBuilder7 = new StringBuilder("iarznkosryavwlxaeyzoidmajyo");
        strBuilder7.deleteCharAt(5);
        strBuilder7.deleteCharAt(7);
        strBuilder7.deleteCharAt(9);
        strBuilder7.deleteCharAt(11);
        strBuilder7.deleteCharAt(13);
        strBuilder7.deleteCharAt(15);
        char[] objts = strBuilder7.toString().toCharArray();
        char temp;
        int j = 4;
        for (int i = objts.length - 6; i > j; i--) {
            temp = objts[j];
            objts[j] = objts[i];
            objts[i] = temp;
            j++;
        }
        this.aodModeKey = new String(objts).substring(4, 16);

        strBuilder7 = new StringBuilder("nwplemfitjedkomdroaplsyuf");
        strBuilder7.deleteCharAt(6);
        strBuilder7.deleteCharAt(8);
        strBuilder7.deleteCharAt(10);
        strBuilder7.deleteCharAt(13);
        strBuilder7.deleteCharAt(15);
        objts = strBuilder7.toString().toCharArray();
        j = 4;
        for (int i = objts.length - 6; i > j; i--) {
            temp = objts[j];
            objts[j] = objts[i];
            objts[i] = temp;
            j++;
        }
        this.aodSecureKey = new String(objts).substring(4, 15);

        strBuilder7 = new StringBuilder("wdkfemfetjatksworhspuissf");
        strBuilder7.deleteCharAt(6);
        strBuilder7.deleteCharAt(8);
        strBuilder7.deleteCharAt(10);
        strBuilder7.deleteCharAt(13);
        strBuilder7.deleteCharAt(15);
        objts = strBuilder7.toString().toCharArray();
        j = 4;
        for (int i = objts.length - 6; i > j; i--) {
            temp = objts[j];
            objts[j] = objts[i];
            objts[i] = temp;
            j++;
        }
        this.aodTapKey = new String(objts).substring(4, 15);
        Settings.System.canWrite(getApplicationContext());
        String manufacturer = Build.MANUFACTURER;
        // Prefix tests ignore case, so a manufacturer string like "LGE" matches the lg check.
        this.isSamsung = manufacturer.regionMatches(true, 0, "samsung", 0, 7);
        this.isXiaomi = manufacturer.regionMatches(true, 0, "xiaomi", 0, 6);
        this.isGoogle = manufacturer.regionMatches(true, 0, "google", 0, 6);
        this.isOnePlus = manufacturer.regionMatches(true, 0, "oneplus", 0, 7);
        boolean lg = manufacturer.regionMatches(true, 0, "lg", 0, 2);
        if (lg) this.isLg = true;
        else this.isLg = manufacturer.regionMatches(true, 0, "lge", 0, 3);
        WallpaperInfo wallInfo = WallpaperManager.getInstance(getApplicationContext()).getWallpaperInfo();
        // The lock-wallpaper route is kept only when this app's live wallpaper service is active
        // and the effect does not run over AOD.
        if (wallInfo == null || !wallInfo.getServiceName().equals("com.zenravia.aoe.ui.v.Wp") || this.runOverAod) {
            this.runOverLockWallpaper = false;
        }

        this.ringerSilent = ((android.media.AudioManager) getSystemService(Context.AUDIO_SERVICE)).getRingerMode() != 2;
        android.hardware.display.DisplayManager dm = (android.hardware.display.DisplayManager) getSystemService(DISPLAY_SERVICE);
        if (dm != null) {
            displayState = dm.getDisplay(0).getState();
        }
        // Only the doze state counts as screen off.
        this.screenOff = displayState == Display.STATE_DOZE;
        Context ctx = getApplicationContext();
        // If the overlay permission cannot be checked, it is assumed granted.
        try {
            canDrawOverlays = android.provider.Settings.canDrawOverlays(ctx);
        } catch (Exception ignored) {
            canDrawOverlays = true;
        }

        // Underscores are inserted into the assembled keys at fixed positions; extDisplayKey
        // reuses the tail of aodModeKey from index 11.
        String tmp = aodModeKey.substring(0, 4);
        tmp = tmp + "_" + aodModeKey.substring(4, 10);
        aodModeKey = tmp + "_" + aodModeKey.substring(10, aodModeKey.length());

        tmp = aodSecureKey.substring(0, 3);
        tmp = tmp + "_" + aodSecureKey.substring(3, 7);
        aodSecureKey = tmp + "_" + aodSecureKey.substring(7, aodSecureKey.length());

        tmp = aodSecureKey.substring(0, 3);
        tmp = tmp + "_" + aodTapKey.substring(0, 4);
        tmp = tmp + "_" + aodTapKey.substring(4, 9);
        aodTapKey = tmp;
        extDisplayKey = "enable_ext_display" + aodModeKey.substring(11, aodModeKey.length()) + "_lcd_off";
        this.notificationsRun = hashSet.contains("notifications") || (hashSet.contains("mixednoty") && this.runOverAod && isAodTapEnabled(false));
        this.alwaysRun = hashSet.contains("always") || (hashSet.contains("mixednoty") && (!this.runOverAod || !isAodTapEnabled(false))) || hashSet.contains("aminute");

        AppWidgetManager widgetManager = AppWidgetManager.getInstance(getApplicationContext());
        int[] appWidgetIds = widgetManager.getAppWidgetIds(new ComponentName(
                getApplicationContext(), NotiWidgetProvider.class));
        // Loads the notification config for the widgets only while at least one widget exists.
        widgetEnabled = appWidgetIds.length > 0;
        if (widgetEnabled) {
            loadConfigAsync().thenAcceptAsync(new NotificationsConsumer(this, 0), ContextCompat.getMainExecutor(this)).exceptionally(new ExceptionHandler(2));
        }

        // Clears leftover reminders, lifts the updating block, registers the receiver for the new
        // flags and ensures the overlay view exists.
        cancelAllNoti(false);
        this.updating = false;
        registerScreenReceiver();
        if (overlayView == null) {
            createOverlay();
        }

        // Unregister first so the observer is never registered twice; it is re-registered only in
        // AOD tap mode, and on the AOD mode setting as well when the temporary tap flag is set.
        try {
            getApplicationContext().getContentResolver().unregisterContentObserver(settingsObserver);
        } catch (Exception ignored) {
        }
        if (runOverAodTap) {
            try {
                Uri aodTapUri = Settings.System.getUriFor(aodTapKey);
                getApplicationContext().getContentResolver().registerContentObserver(aodTapUri, true, settingsObserver);
                if (runOverAodTapTemp) {
                    Uri aodModeUri = android.provider.Settings.System.getUriFor("aod_mode");
                    getApplicationContext().getContentResolver().registerContentObserver(aodModeUri, true, settingsObserver);
                }
            } catch (Exception ignored) {
            }
        }

        // Sessions listener and callback are dropped and re-added only in music mode;
        // updateMediaController then picks the session from the current active list.
        unregisterMediaListeners();
        if (musicRun) {
            try {
                MediaSessionManager msm = (MediaSessionManager) getSystemService(MEDIA_SESSION_SERVICE);
                if (msm != null) {
                    msm.addOnActiveSessionsChangedListener(sessionListener, new ComponentName(getPackageName(), "com.zenravia.aoe.notifications.Nli"));
                    updateMediaController(msm.getActiveSessions(new ComponentName(getPackageName(), "com.zenravia.aoe.notifications.Nli")));
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Unset settings give the sentinel set {dumy09}; blockedFilter is on only when the set differs
     * from exactly that. Example: "dumy09,com.x," gives {dumy09, com.x}, so filtering is on.
     */
    public final void loadBlockedApps(SettingsManager settings) {
        if (settings == null) settings = PrefsProvider.settings(getApplicationContext());
        String[] s = settings.getString("blockedUsers_string", "dumy09,").split(",");
        blockedApps = new HashSet<>(Arrays.asList(s));

        blockedFilter = !blockedApps.equals(new HashSet<String>(Arrays.asList("dumy09")));
    }

    /**
     * Same sentinel rule as the blocked list: customFilter is on only when users other than dumy09
     * are configured.
     */
    public final void loadCustomUsers(SettingsManager settings) {
        if (settings == null) settings = PrefsProvider.settings(getApplicationContext());
        customUsers = settings.getString("customUsers_string", "dumy09,").split(",");

        Set<String> set1 = new HashSet<>(Arrays.asList(customUsers));
        Set<String> set2 = new HashSet<>(Arrays.asList("dumy09"));

        customFilter = !set1.equals(set2);
    }

    /**
     * This app's own package is always removed, so its own notifications never trigger the effect.
     */
    public final void loadEnabledApps(SettingsManager settings) {
        if (settings == null) settings = PrefsProvider.settings(getApplicationContext());
        String[] s = settings.getString("enabledApps_string", "dumy09,").split(",");
        enabledApps = new HashSet<>(Arrays.asList(s));
        enabledApps.remove("com.zenravia.aoe");
    }

    /**
     * Stops any running effect, keeps an existing view, and resets it to transparent and untagged;
     * the view takes no clicks or focus.
     */
    public final void createOverlay() {
        hideOverlay();
        if (overlayView == null) {
            overlayView = new Eo2(this);
        }

        overlayView.setBackgroundColor(0x00000000);
        overlayView.setTag("");
        overlayView.setIniter("Nli");
        overlayView.addOnAttachStateChangeListener(this);
        overlayView.setClickable(false);
        overlayView.setFocusable(false);
    }

    public final void loadPartialApps(SettingsManager settings) {
        if (settings == null) settings = PrefsProvider.settings(getApplicationContext());

        String[] s = settings.getString("enabledAppsPartialy_string", "dumy09,").split(",");
        partialApps = new HashSet<>(Arrays.asList(s));
    }

    /**
     * Arms a reminder only when reminders are enabled and the matching trigger is on: notification
     * reminders need notificationsRun, charge reminders need chargeRun and chargingReminder.
     * Message 10001 posts it, using pendingTitle (the key) as info text and pendingText (the
     * package) as title, so the title and tag arguments end up in swapped fields.
     */
    public final void scheduleReminder(String title, String tag, boolean isNoty) {
        if (isNoty && notyReminder && notificationsRun || !isNoty && notyReminder && chargeRun && chargingReminder) {
            hasPendingNoty = false;
            pendingReminder = true;
            pendingText = title;
            pendingTitle = tag;
        }
    }
}
