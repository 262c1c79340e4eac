/*
 * Routes broadcasts for many unrelated receivers through one BroadcastReceiver. The int kind fixed
 * at construction picks a branch of onReceive and the type the shared target is cast to. Kind 0
 * times a wallpaper engine's lighting and reminder, 1 switches a wallpaper screen controller on
 * screen, dream and unlock events, 2 refreshes a widget, 3 to 11 keep clock views current, 12 runs
 * the reminder and display state of its target, and every other kind drives the Nli watcher. Each
 * branch reads and writes its target's fields directly, so the target's own handlers, timers and
 * later broadcasts see what was changed here.
 */
package com.zenravia.aoe.ui.glow;

import android.app.KeyguardManager;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import core.WidgetRefresher;

import app.clock.ClockTextView;
import app.clock.FontClockView;
import app.clock.OutlineClockView;
import app.clock.CurvedClockView;
import app.clock.DigitalClockView;
import app.clock.AnalogClockView;
import app.clock.NumericDotsClockView;
import app.clock.NumericBarClockView;
import app.clock.GenericClockView;
import app.init.SettingsManager;
import com.zenravia.aoe.lock.as;
import com.zenravia.aoe.notifications.Nli;
import com.zenravia.aoe.wallpapers.WallpaperScreenController;
import com.zenravia.aoe.widgets.NotiWidgetProvider;
import prefs.PrefsProvider;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * One instance serves one target, so a component that needs several filters or several targets
 * registers several instances, each with its own kind.
 */
public final class BroadcastRouter extends BroadcastReceiver {
    /**
     * Must match the runtime type of target, or the cast at the top of that branch throws
     * ClassCastException. Any value outside 0 to 12 falls to the default branch and casts target
     * to Nli.
     */
    public final int kind;
    /**
     * Not owned here: every branch only casts it and works on its fields and methods, and keeps no
     * copy of its own.
     */
    public final Object target;

    /**
     * Only stores the pair. Which actions can reach a branch depends on the IntentFilter used at
     * registration, because every action a branch does not list is ignored.
     */
    public BroadcastRouter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (kind) {
            case 0: {
                // The reminder task and its handler are read once, so the WP_NOTIFICATION_POSTED
                // path can cancel and re-post the same Runnable.
                ReminderController engine = (ReminderController) target;
                ReminderRunnable task = engine.reminderTask;
                Handler reminderHandler = engine.reminderHandler;
                Context wallpaperService = engine.service;
                // Switching on a null String throws NullPointerException, so a missing intent or
                // action returns first.
                if (intent == null || intent.getAction() == null) {
                    return;
                }
                String action = intent.getAction();
                switch (action) {
                    case "android.intent.action.SCREEN_OFF":
                    case "android.intent.action.USER_PRESENT":
                    case "android.intent.action.USER_UNLOCKED":
                        // All three events post one message to the engine's own handler, so the
                        // real work runs there and not inside onReceive.
                        engine.messageHandler.sendEmptyMessage(10003);
                        return;
                    case "com.zenravia.aoe.REMINDER_POSTED":
                        // reminderDelayMs stays 0 until a WP_NOTIFICATION_POSTED below has set it,
                        // so a reminder event that arrives before any lighting sends nothing.
                        if (engine.reminderDelayMs != 0) {
                            Intent reminderIntent;
                            // An excluded package clears any reminder. Otherwise remindAfter is
                            // the lighting delay plus reminderTimeMs, e.g. 8000 + 2000 = 10000 ms.
                            if (engine.excludeFromReminder) {
                                reminderIntent = new Intent("com.zenravia.aoe.CLEAR_REMINDER");
                            } else {
                                reminderIntent = new Intent("com.zenravia.aoe.SET_REMINDER");
                                reminderIntent.putExtra("remindAfter", engine.reminderDelayMs + engine.reminderTimeMs);
                            }
                            // Setting the package limits delivery to receivers in that package, so
                            // the set or clear request does not reach other apps.
                            reminderIntent.setPackage("com.zenravia.aoe");
                            wallpaperService.sendBroadcast(reminderIntent);
                            return;
                        }
                        return;
                    case "com.zenravia.aoe.WP_NOTIFICATION_POSTED":
                        // Bundle flag, package and reminder flag are stored before the check
                        // below, so they are kept even when no frame is drawn.
                        engine.bundleReceived = true;
                        engine.currentPackage = intent.getStringExtra("pack");
                        engine.hasReminder = intent.hasExtra("reminder");
                        // Drawing happens only when lighting over the lock wallpaper is on and the
                        // intent carried a pack extra.
                        if (engine.runOverLockWallpaper && engine.currentPackage != null) {
                            // Cancels a pending scheduled draw, so it cannot overwrite the frame
                            // drawn now for the new notification.
                            engine.drawHandler.removeCallbacks(engine.drawTask);
                            // A missing title becomes "" rather than null for the drawing code.
                            engine.pendingTitle = intent.hasExtra("title") ? intent.getStringExtra("title") : "";
                            // The frame is drawn with true before the timer work and with false
                            // after it, and both draws run even when no new timer is armed.
                            engine.drawFrame(true);
                            // Timer and wake lock are set up only while engine.wakeLock is null.
                            // While one is held, a later notification redraws but keeps the timer
                            // already running.
                            if (engine.wakeLock == null) {
                                reminderHandler.removeCallbacks(task);
                                SettingsManager settings = PrefsProvider.getSettings(wallpaperService.getApplicationContext());
                                // default_time falls back to 8 seconds when unset, and is passed
                                // as the fallback for the per-package lookup on the next line.
                                int defaultTime = settings.getInt("default_time", 8);
                                int time = com.bumptech.glide.request.target.PrefKeys.intFor(new StringBuilder(), engine.currentPackage, "_time", settings, defaultTime);
                                engine.excludeFromReminder = com.bumptech.glide.request.target.PrefKeys.booleanFor(new StringBuilder(), engine.currentPackage, "_excludeFromReminder", settings, false);
                                PowerManager powerManager = (PowerManager) wallpaperService.getSystemService("power");
                                if (powerManager != null) {
                                    // Flag 1 is PowerManager's partial wake lock. With reference
                                    // counting off, one release frees it however often it was
                                    // acquired, and the 60000 ms timeout frees it on its own after
                                    // a minute.
                                    engine.wakeLock = powerManager.newWakeLock(1, "aoee:aoe2wl2");
                                    engine.wakeLock.setReferenceCounted(false);
                                    engine.wakeLock.acquire(60000L);
                                }
                                // A notification with a reminder extra uses the lighting time.
                                // Otherwise seconds become milliseconds, e.g. a per-package time
                                // of 8 gives 8000 ms before the task runs.
                                engine.reminderDelayMs = engine.hasReminder ? engine.reminderLightingTimeMs : time * 1000;
                                reminderHandler.postDelayed(task, engine.reminderDelayMs);
                            }
                            engine.drawFrame(false);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
            case 1: {
                // Only the four screen and dream actions below change the controller. mode picks
                // the reaction, and any mode other than 0, 1 or 2 is left alone.
                WallpaperScreenController controller = (WallpaperScreenController) target;
                Context controllerContext = controller.context;
                // Same null guard as kind 0: switching on a null action would throw.
                if (intent == null || intent.getAction() == null) {
                    return;
                }
                String action = intent.getAction();
                switch (action) {
                    case "android.intent.action.SCREEN_OFF":
                        // On screen off, mode 1 applies the display state with false and mode 2
                        // with true. Mode 0 does nothing here.
                        if (controller.mode == 1) {
                            controller.applyDisplayState(false);
                            return;
                        } else {
                            if (controller.mode == 2) {
                                controller.applyDisplayState(true);
                                return;
                            }
                            return;
                        }
                    case "android.intent.action.SCREEN_ON":
                        if (com.bumptech.glide.ScreenState.check(controllerContext, false, false, true, false)) {
                            return;
                        }
                        // In modes 0 and 2 a screen-on marks the controller suppressed and
                        // notifies the listener before the display state goes to false, so the
                        // listener is told first. dreaming is then cleared, since the screen is
                        // on.
                        if (controller.mode == 2 || controller.mode == 0) {
                            controller.suppressed = true;
                            if (controller.listener != null) {
                                controller.listener.notifyListener();
                            }
                            controller.applyDisplayState(false);
                            controller.dreaming = false;
                            return;
                        }
                        return;
                    case "android.intent.action.DREAMING_STOPPED":
                        // Only the flag changes. The matching DREAMING_STARTED case below sets it
                        // back to true.
                        controller.dreaming = false;
                        return;
                    case "android.intent.action.USER_PRESENT":
                        // Cleared for every mode, because USER_PRESENT means the unlock has
                        // already happened.
                        controller.awaitingUnlock = false;
                        if (controller.mode == 1) {
                            controller.applyDisplayState(true);
                            return;
                        }
                        if (controller.mode == 2 || controller.mode == 0) {
                            // The keyguard check confirms the device really is unlocked before
                            // suppressing. Otherwise the broadcast is ignored for modes 0 and 2.
                            KeyguardManager keyguardManager = (KeyguardManager) controllerContext.getSystemService("keyguard");
                            if (com.bumptech.glide.ScreenState.check(controllerContext, true, false, false, true) && !keyguardManager.isKeyguardLocked()) {
                                controller.suppressed = true;
                                if (controller.listener != null) {
                                    controller.listener.notifyListener();
                                }
                                controller.applyDisplayState(false);
                                controller.dreaming = false;
                                return;
                            }
                            return;
                        }
                        return;
                    case "android.intent.action.DREAMING_STARTED":
                        // Only the flag is set. The SCREEN_ON and USER_PRESENT paths above clear
                        // it when they suppress.
                        controller.dreaming = true;
                        return;
                    default:
                        return;
                }
            }
            // The action is not checked, so any broadcast that the registered filter lets through
            // triggers a refresh.
            case 2:
                ((WidgetRefresher) target).refresh();
                return;
            case 3: {
                ClockTextView clockTextView = (ClockTextView) target;
                // TIME_TICK is sent by the system once a minute. A view that is not attached is
                // skipped, so nothing is updated off screen.
                if ("android.intent.action.TIME_TICK".equals(intent.getAction()) && clockTextView.isAttached) {
                    clockTextView.updateTime();
                    return;
                }
                return;
            }
            case 4: {
                FontClockView fontClockView = (FontClockView) target;
                // Same gate as kind 3: a minute tick on an attached view.
                if ("android.intent.action.TIME_TICK".equals(intent.getAction()) && fontClockView.isAttached) {
                    fontClockView.updateTime();
                    return;
                }
                return;
            }
            case 5: {
                OutlineClockView outlineClockView = (OutlineClockView) target;
                // The 400 ms wake lock is taken on every tick, even for a detached view, to keep
                // the CPU up while the redraw is posted.
                if ("android.intent.action.TIME_TICK".equals(intent.getAction())) {
                    if (outlineClockView.wakeLock != null) {
                        outlineClockView.wakeLock.acquire(400L);
                    }
                    if (outlineClockView.attached) {
                        outlineClockView.refreshTime();
                        return;
                    }
                    return;
                }
                return;
            }
            case 6: {
                CurvedClockView curvedClockView = (CurvedClockView) target;
                // Every broadcast passes, whatever its action. Compact or detached views skip the
                // invalidate, which is posted for the next animation frame.
                if (!curvedClockView.compact && curvedClockView.attached) {
                    curvedClockView.postInvalidateOnAnimation();
                    return;
                }
                return;
            }
            case 7: {
                DigitalClockView digitalClockView = (DigitalClockView) target;
                if ("android.intent.action.TIME_TICK".equals(intent.getAction()) && digitalClockView.attached) {
                    digitalClockView.updateText();
                    return;
                }
                return;
            }
            case 8: {
                AnalogClockView analogClockView = (AnalogClockView) target;
                // A detached view ignores time and time-zone changes alike.
                if (analogClockView.attached) {
                    // A TIMEZONE_CHANGED broadcast without the time-zone extra keeps the old zone
                    // and calendar. With it, both are replaced before the refresh below.
                    if ("android.intent.action.TIMEZONE_CHANGED".equals(intent.getAction())) {
                        String timeZoneId = intent.getStringExtra("time-zone");
                        if (timeZoneId != null) {
                            analogClockView.timeZone = TimeZone.getTimeZone(timeZoneId);
                            analogClockView.calendar = Calendar.getInstance(analogClockView.timeZone);
                        }
                    }
                    // The refresh is skipped only when seconds and hasTime are both already true.
                    // For example, seconds=true with hasTime=false still refreshes and sets
                    // seconds to true.
                    if (!analogClockView.seconds || !analogClockView.hasTime) {
                        analogClockView.seconds = true;
                        analogClockView.refreshTime();
                        analogClockView.postInvalidateOnAnimation();
                        return;
                    }
                    return;
                }
                return;
            }
            case 9: {
                NumericDotsClockView numericDotsClockView = (NumericDotsClockView) target;
                if (numericDotsClockView.attached) {
                    // Only the calendar is rebuilt here. There is no separate zone field, unlike
                    // the analog view.
                    if ("android.intent.action.TIMEZONE_CHANGED".equals(intent.getAction())) {
                        String timeZoneId = intent.getStringExtra("time-zone");
                        if (timeZoneId != null) {
                            numericDotsClockView.calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
                        }
                    }
                    // The same skip rule as kind 8, using timeDirty: the view refreshes unless
                    // timeDirty and hasTime are both true.
                    if (!numericDotsClockView.timeDirty || !numericDotsClockView.hasTime) {
                        numericDotsClockView.timeDirty = true;
                        numericDotsClockView.refreshTime();
                        numericDotsClockView.postInvalidateOnAnimation();
                        return;
                    }
                    return;
                }
                return;
            }
            case 10: {
                NumericBarClockView numericBarClockView = (NumericBarClockView) target;
                if (numericBarClockView.attached) {
                    // Same zone handling as kind 9: a missing extra keeps the current calendar.
                    if ("android.intent.action.TIMEZONE_CHANGED".equals(intent.getAction())) {
                        String timeZoneId = intent.getStringExtra("time-zone");
                        if (timeZoneId != null) {
                            numericBarClockView.calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
                        }
                    }
                    // Refreshes unless timeDirty and hasTime are both set, and leaves timeDirty
                    // true afterwards.
                    if (!numericBarClockView.timeDirty || !numericBarClockView.hasTime) {
                        numericBarClockView.timeDirty = true;
                        numericBarClockView.refreshTime();
                        numericBarClockView.postInvalidateOnAnimation();
                        return;
                    }
                    return;
                }
                return;
            }
            case 11: {
                GenericClockView genericClockView = (GenericClockView) target;
                // Same attach, zone and refresh sequence as kinds 9 and 10, applied to the generic
                // clock view.
                if (genericClockView.attached) {
                    if ("android.intent.action.TIMEZONE_CHANGED".equals(intent.getAction())) {
                        String timeZoneId = intent.getStringExtra("time-zone");
                        if (timeZoneId != null) {
                            genericClockView.calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
                        }
                    }
                    if (!genericClockView.timeDirty || !genericClockView.hasTime) {
                        genericClockView.timeDirty = true;
                        genericClockView.refreshTime();
                        genericClockView.postInvalidateOnAnimation();
                        return;
                    }
                    return;
                }
                return;
            }
            case 12: {
                as aodReminderService = (as) target;
                // This Runnable is captured once and used in the shared tail both to cancel and to
                // re-post the hide timer, so the same instance must be used for both.
                Runnable runnable = aodReminderService.hideReminderTask;
                // Null guard, needed because the switch below is on a String.
                if (intent == null || intent.getAction() == null) {
                    return;
                }
                String action = intent.getAction();
                switch (action) {
                    case "com.zenravia.aoe.AS_KILLITTRANS":
                        // Resetting only while a reminder is running leaves an idle state
                        // untouched.
                        if (aodReminderService.reminderActive) {
                            aodReminderService.resetReminder();
                            return;
                        }
                        return;
                    case "android.intent.action.SCREEN_OFF":
                        try {
                            // The view is released and its pending 210001 messages are removed
                            // before it leaves the window, so no queued message acts on a removed
                            // view. Any exception from the window removal is swallowed so the
                            // receiver does not crash.
                            if (aodReminderService.reminderView != null && aodReminderService.reminderView.isAttachedToWindow()) {
                                aodReminderService.reminderView.release();
                                aodReminderService.messageHandler.removeMessages(210001);
                                ((WindowManager) aodReminderService.getSystemService("window")).removeViewImmediate(aodReminderService.reminderView);
                                return;
                            }
                            return;
                        } catch (Exception e) {
                            return;
                        }
                    case "com.zenravia.aoe.NEW_NOTIFICATION_AODonly":
                        // Set before the AOD check, so the pending flag stays current even when no
                        // redraw follows.
                        aodReminderService.reminderPending = true;
                        if (!aodReminderService.isAodOn() || aodReminderService.aodDisabled) {
                            return;
                        }
                        aodReminderService.scheduleRedraw();
                        aodReminderService.postRefresh();
                        return;
                    case "com.zenravia.aoe.REMINDER_POSTED":
                        if (!aodReminderService.isAodOn() || aodReminderService.aodDisabled) {
                            return;
                        }
                        // reminderDelay is non-zero only after the shared tail armed a timer. An
                        // excluded package then sends event 10003. Otherwise event 10004 carries
                        // remindAfter = delay + timeout, e.g. 8000 + 2000 = 10000.
                        if (aodReminderService.reminderDelay != 0) {
                            if (aodReminderService.excludeFromReminder) {
                                SettingsManager.getInstance(aodReminderService.getApplicationContext()).setNliChanged(10003);
                                return;
                            }
                            Bundle bundle = new Bundle();
                            bundle.putInt("remindAfter", aodReminderService.reminderDelay + aodReminderService.reminderTimeout);
                            SettingsManager.getInstance(aodReminderService.getApplicationContext()).setNliBundleChanged(10004, bundle);
                            return;
                        }
                        // With no delay armed, a running reminder is only closed through event
                        // 10003.
                        if (aodReminderService.reminderActive) {
                            SettingsManager.getInstance(aodReminderService.getApplicationContext()).setNliChanged(10003);
                            return;
                        }
                        return;
                    case "com.zenravia.aoe.NEW_NOTIFICATION":
                    case "com.zenravia.aoe.falsecharge":
                        // NEW_NOTIFICATION sets suppressReminder and falsecharge clears it. Both
                        // break into the shared tail, as does AS_NOTIFICATION_POSTED without
                        // touching the flag.
                        aodReminderService.suppressReminder = action.equals("com.zenravia.aoe.NEW_NOTIFICATION");
                        break;
                    case "com.zenravia.aoe.AS_NOTIFICATION_POSTED":
                        break;
                    case "com.zenravia.aoe.CLOSE_NOTIFICATION_AODonly":
                        // Cleared before the AOD check, the counterpart of the AODonly case above.
                        aodReminderService.reminderPending = false;
                        if (!aodReminderService.isAodOn() || aodReminderService.aodDisabled) {
                            return;
                        }
                        aodReminderService.scheduleRedraw();
                        return;
                    case "android.intent.action.TIME_TICK":
                        // Minute ticks do nothing while AOD is off or disabled.
                        if (!aodReminderService.isAodOn() || aodReminderService.aodDisabled) {
                            return;
                        }
                        // idleCounter counts the ticks since doze entry up to afterLockDelay.
                        // The redraw runs when it reaches afterLockDelay, so a delay of 3
                        // redraws on the third tick.
                        if (aodReminderService.afterLockEnabled) {
                            int counter = aodReminderService.idleCounter;
                            if (counter < aodReminderService.afterLockDelay) {
                                counter++;
                                aodReminderService.idleCounter = counter;
                                if (counter == aodReminderService.afterLockDelay) {
                                    aodReminderService.scheduleRedraw();
                                }
                            }
                        }
                        if (!aodReminderService.aminuteEnabled) {
                            return;
                        }
                        // Each tick posts the dim task after 1 s and the redraw task after 15 s on
                        // the main handler.
                        aodReminderService.mainHandler.postDelayed(aodReminderService.dimTimeoutTask, 1000L);
                        aodReminderService.mainHandler.postDelayed(aodReminderService.redrawTask, 15000L);
                        return;
                    case "android.intent.action.ACTION_POWER_CONNECTED":
                        // pluggedIn is recorded before any check, so later logic sees the plug
                        // state even when no redraw happens.
                        aodReminderService.pluggedIn = true;
                        if (aodReminderService.isAodOn() && !aodReminderService.aodDisabled && aodReminderService.chargeAodEnabled && aodReminderService.runOverHidden && aodReminderService.isAodOn()) {
                            aodReminderService.scheduleRedraw();
                            aodReminderService.postRefresh();
                            return;
                        }
                        return;
                    case "android.intent.action.ACTION_POWER_DISCONNECTED":
                        // Unplugging always clears the flag and posts a refresh, whatever the AOD
                        // state.
                        aodReminderService.pluggedIn = false;
                        aodReminderService.postRefresh();
                        return;
                    case "android.intent.action.USER_PRESENT":
                        // A null token makes removeCallbacksAndMessages drop every pending
                        // callback and message on reminderHandler, so no hide or reminder step
                        // runs after unlock.
                        aodReminderService.postRefresh();
                        aodReminderService.reminderHandler.removeCallbacksAndMessages(null);
                        aodReminderService.reminderActive = false;
                        aodReminderService.onUserPresent();
                        return;
                    case "com.zenravia.aoe.AOE":
                        // A missing extra counts as enabled, since the default is false.
                        aodReminderService.aodDisabled = intent.getBooleanExtra("isDisabled_boolean", false);
                        return;
                    case "com.zenravia.aoe.AS_CLOSE_APP_TAG":
                        // Closes only when the key matches the notification currently shown. Any
                        // other key is ignored.
                        if (intent.getStringExtra("key").equals(aodReminderService.currentKey)) {
                            aodReminderService.postDisplayState(true);
                            SettingsManager.getInstance(aodReminderService.getApplicationContext()).setNliChanged(10003);
                            aodReminderService.resetReminder();
                            return;
                        }
                        return;
                    default:
                        return;
                }
                // Shared handling for posted notifications
                if (!aodReminderService.isAodOn() || aodReminderService.aodDisabled) {
                    return;
                }
                // The display state is posted as true here and as false at the end, around the
                // update of the current notification.
                aodReminderService.postDisplayState(true);
                // Package and title are cleared so nothing from the previous notification carries
                // over. currentKey is kept when the new intent has no key.
                aodReminderService.currentPackage = null;
                aodReminderService.currentTitle = null;
                if (intent.hasExtra("pack") && intent.getStringExtra("pack") != null) {
                    aodReminderService.currentPackage = intent.getStringExtra("pack");
                }
                if (intent.hasExtra("key") && intent.getStringExtra("key") != null) {
                    aodReminderService.currentKey = intent.getStringExtra("key");
                }
                aodReminderService.reminderRequested = intent.hasExtra("reminder");
                boolean hasMixer = intent.hasExtra("mixer");
                // Marked running even when the reminder is suppressed, so AS_KILLITTRANS and
                // REMINDER_POSTED treat it as active.
                aodReminderService.reminderActive = true;
                // A suppressed reminder keeps the running timer and only updates the title in the
                // else branch.
                if (!aodReminderService.suppressReminder) {
                    aodReminderService.reminderHandler.removeCallbacks(runnable);
                    // The delay is zeroed first, so REMINDER_POSTED sees no delay unless one of
                    // the branches below sets it.
                    aodReminderService.reminderDelay = 0;
                    SettingsManager settings = PrefsProvider.getSettings(aodReminderService.getApplicationContext());
                    int seconds;
                    // Ordinary packages get the per-package time in seconds. Values above 599
                    // become 0, which means no hide timer and the long wake lock below, e.g. 600 s
                    // gives 0.
                    if (!aodReminderService.excludedPackages.contains(aodReminderService.currentPackage)) {
                        if (intent.hasExtra("title")) {
                            aodReminderService.currentTitle = intent.getStringExtra("title");
                        }
                        int defaultTime = settings.getInt("default_time", 8);
                        seconds = com.bumptech.glide.request.target.PrefKeys.intFor(new StringBuilder(), aodReminderService.currentPackage, "_time", settings, defaultTime);
                        if (seconds > 599) {
                            seconds = 0;
                        }
                        aodReminderService.reminderDelay = aodReminderService.reminderRequested ? aodReminderService.lightingDuration : seconds * 1000;
                        aodReminderService.excludeFromReminder = com.bumptech.glide.request.target.PrefKeys.booleanFor(new StringBuilder(), aodReminderService.currentPackage, "_excludeFromReminder", settings, false);
                    } else if (aodReminderService.currentPackage.equals("truecharge")) {
                        int minutes = settings.getInt("runChargeFullTime", 1);
                        seconds = minutes * 60;
                        aodReminderService.reminderDelay = aodReminderService.reminderRequested ? aodReminderService.lightingDuration : minutes * 60000;
                    } else if (aodReminderService.currentPackage.equals("falsecharge")) {
                        int minutes = settings.getInt("runChargeFullTime", 1);
                        seconds = minutes * 60;
                        aodReminderService.reminderDelay = aodReminderService.reminderRequested ? aodReminderService.lightingDuration : minutes * 60000;
                    } else if (aodReminderService.currentPackage.equals("runAfteroff") && aodReminderService.minuteModeEnabled) {
                        seconds = settings.getInt("aminuteTime", 1) * 60;
                    } else {
                        seconds = 0;
                    }
                    // tapToShow overrides every branch above with a fixed 10 s display.
                    if (intent.hasExtra("tapToShow")) {
                        seconds = 10;
                    }
                    // The wake lock and the hide task use the same length. Eight seconds gives
                    // 8000 ms for both, or lightingDuration when a reminder was requested.
                    if (seconds != 0) {
                        aodReminderService.acquireWakeLocks(aodReminderService.reminderRequested ? aodReminderService.lightingDuration : seconds * 1000);
                        aodReminderService.reminderHandler.postDelayed(runnable, aodReminderService.reminderRequested ? (long) aodReminderService.lightingDuration : seconds * 1000);
                    } else {
                        // With no timer, no hide task is posted and the wake locks are asked for
                        // 3000000 ms, so they are held far longer.
                        aodReminderService.acquireWakeLocks(3000000);
                    }
                    aodReminderService.scheduleRedraw();
                    // Intents with the mixer extra skip event 10001 and leave reminderShown as it
                    // was.
                    if (!hasMixer) {
                        SettingsManager.getInstance(aodReminderService.getApplicationContext()).setNliChanged(10001);
                        aodReminderService.reminderShown = true;
                    }
                } else if (!aodReminderService.excludedPackages.contains(aodReminderService.currentPackage) && intent.hasExtra("title")) {
                    aodReminderService.currentTitle = intent.getStringExtra("title");
                }
                // Cleared on every pass through the tail, so suppression affects only the
                // notification that set it.
                aodReminderService.suppressReminder = false;
                aodReminderService.postDisplayState(false);
                return;
            }
            default: {
                // The fallback for every kind not listed above. Each action below updates Nli's
                // flags and then shows, launches or dismisses its overlay.
                Nli notificationWatcher = (Nli) target;
                // Null guard for the String switch below.
                if (intent == null || intent.getAction() == null) {
                    return;
                }
                String action = intent.getAction();
                switch (action) {
                    case "android.intent.action.DREAMING_STOPPED":
                        notificationWatcher.dreaming = notificationWatcher.screenOff = false;
                        return;
                    case "android.intent.action.HEADSET_PLUG": {
                        // While disabled, headset changes are not even recorded, so
                        // headsetConnected can lag behind the real state.
                        if (notificationWatcher.disabled) {
                            return;
                        }
                        // The state extra defaults to 0, so a plug broadcast without it is treated
                        // as an unplug.
                        int headsetState = action.equals("android.intent.action.HEADSET_PLUG") ? intent.getIntExtra("state", 0) : notificationWatcher.headsetConnected ? 1 : 0;
                        boolean userActive = notificationWatcher.isUserActive(true);
                        // On plug, mode 2 launches the charge screen for an active user and shows
                        // the overlay otherwise, mode 0 acts only when active, and mode 1 only
                        // when inactive.
                        if (notificationWatcher.headsetRun) {
                            if (headsetState == 1) {
                                notificationWatcher.headsetConnected = true;
                                if (notificationWatcher.headsetMode == 2) {
                                    if (userActive) {
                                        notificationWatcher.launchCharge(context, "runHeadset", "runHeadset");
                                    } else {
                                        notificationWatcher.showOverlay("runHeadset", "runHeadset");
                                    }
                                } else if (notificationWatcher.headsetMode == 0 && userActive) {
                                    notificationWatcher.launchCharge(context, "runHeadset", "runHeadset");
                                } else if (notificationWatcher.headsetMode == 1 && !userActive) {
                                    notificationWatcher.showOverlay("runHeadset", "runHeadset");
                                }
                            } else if (headsetState == 0 && notificationWatcher.headsetConnected) {
                                notificationWatcher.headsetConnected = false;
                                Nli.notifyScreenState(notificationWatcher, true, true);
                                notificationWatcher.resetOverlay();
                            }
                        }
                        // The music feature gets event 10008 on both plug and unplug, even when
                        // the headset feature is off.
                        if (notificationWatcher.musicer && notificationWatcher.musicerHeadset) {
                            new Bundle().putInt("state", headsetState);
                            SettingsManager.getInstance(notificationWatcher.getApplicationContext()).setMaChanged(10008);
                            return;
                        }
                        return;
                    }
                    case "com.zenravia.aoe.TOOLS_CONTROLLER":
                        // A notification_intent extra opens that notification by noti_key.
                        // Otherwise a widget_id of 0, also the default when absent, recounts
                        // placed NotiWidgetProvider widgets to set widgetEnabled.
                        if (intent.hasExtra("notification_intent")) {
                            notificationWatcher.openNotiContent(intent.getStringExtra("noti_key"));
                            return;
                        } else {
                            if (intent.getIntExtra("widget_id", 0) == 0) {
                                notificationWatcher.widgetEnabled = AppWidgetManager.getInstance(notificationWatcher.getApplicationContext()).getAppWidgetIds(new ComponentName(notificationWatcher.getApplicationContext(), NotiWidgetProvider.class)).length > 0;
                                return;
                            }
                            return;
                        }
                    case "android.media.RINGER_MODE_CHANGED":
                        // Any ringer mode other than 2 (RINGER_MODE_NORMAL), silent or vibrate, sets
                        // the flag.
                        notificationWatcher.ringerSilent = intent.getIntExtra("android.media.EXTRA_RINGER_MODE", -1) != 2;
                        return;
                    case "android.intent.action.USER_PRESENT":
                        // Unless a reminder is active, unlocking cancels notifications when
                        // keyguardFlag is set and clears the skip, ignore, overlay and handling
                        // flags.
                        if (!notificationWatcher.isReminding) {
                            if (notificationWatcher.keyguardFlag) {
                                notificationWatcher.cancelAllNoti(false);
                            }
                            notificationWatcher.skipNext = false;
                            notificationWatcher.ignoreNoti = false;
                            notificationWatcher.overlayShown = false;
                            notificationWatcher.handling = false;
                        }
                        notificationWatcher.resetOverlay();
                        // Pending modes are triggered only when the user is not being reminded and
                        // keyguardFlag is set.
                        if (notificationWatcher.isReminding || !notificationWatcher.keyguardFlag) {
                            return;
                        }
                        notificationWatcher.triggerPendingMode();
                        return;
                    case "android.intent.action.BATTERY_CHANGED": {
                        if (notificationWatcher.disabled) {
                            return;
                        }
                        // Below the threshold, notifications are ignored and event 10007 is sent.
                        // At or above it, ignoring is lifted only if it was on, e.g. with a
                        // threshold of 15, level 14 ignores and level 15 lifts it.
                        if (notificationWatcher.batteryRestricted) {
                            notificationWatcher.batteryLevel = intent.getIntExtra("level", 0);
                            if (notificationWatcher.batteryLevel < notificationWatcher.batteryThreshold) {
                                notificationWatcher.ignoreNoti = true;
                                SettingsManager.getInstance(notificationWatcher.getApplicationContext()).setMaChanged(10007);
                            } else if (notificationWatcher.ignoreNoti) {
                                notificationWatcher.setIgnoreNoti(false);
                            }
                        }
                        // The charge-complete overlay needs the charge feature, the full-charge
                        // option and an active charge.
                        if (notificationWatcher.chargeRun && notificationWatcher.chargeFull && notificationWatcher.isCharging) {
                            int status = intent.getIntExtra("status", -1);
                            intent.getIntExtra("level", 0);
                            // Statuses 4 and 5 are BatteryManager's not-charging and full values.
                            // connectedRecently makes later BATTERY_CHANGED broadcasts in the same
                            // state skip this block.
                            if ((status == 4 || status == 5) && !notificationWatcher.connectedRecently) {
                                if (notificationWatcher.chargingReminder) {
                                    notificationWatcher.cancelNotiByText("truecharge");
                                }
                                Nli.notifyScreenState(notificationWatcher, false, true);
                                notificationWatcher.resetOverlay();
                                notificationWatcher.setIgnoreNoti(false);
                                boolean userActive = notificationWatcher.isUserActive(true);
                                notificationWatcher.connectedRecently = true;
                                // Modes 0 and 1 act only for an active or an inactive user
                                // respectively. Mode 2 falls through to act in both cases.
                                if (notificationWatcher.chargeMode != 2) {
                                    if (notificationWatcher.chargeMode == 0 && userActive) {
                                        notificationWatcher.launchChargeState(context, false, false);
                                        return;
                                    } else {
                                        if (notificationWatcher.chargeMode == 1 && !userActive) {
                                            notificationWatcher.showOverlay("falsecharge", "falsecharge");
                                            // The falsecharge entry and pendingAction 3 record the
                                            // overlay shown while inactive, so power disconnection
                                            // below can drop it.
                                            notificationWatcher.pendingMap.put("falsecharge", "falsecharge");
                                            notificationWatcher.pendingAction = 3;
                                            return;
                                        }
                                        return;
                                    }
                                }
                                if (userActive) {
                                    notificationWatcher.launchChargeState(context, false, false);
                                    return;
                                } else {
                                    notificationWatcher.showOverlay("falsecharge", "falsecharge");
                                    notificationWatcher.pendingMap.put("falsecharge", "falsecharge");
                                    notificationWatcher.pendingAction = 3;
                                    return;
                                }
                            }
                            // Any status other than 5 re-arms the charge-complete check for the
                            // next broadcast.
                            if (status != 5) {
                                notificationWatcher.connectedRecently = false;
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    case "android.intent.action.PHONE_STATE":
                        // A ringing call ignores and dismisses notifications. The state extra is
                        // read with equals directly, so it must be present.
                        if (intent.getStringExtra("state").equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                            notificationWatcher.ignoreNoti = true;
                            Nli.notifyScreenState(notificationWatcher, false, true);
                        }
                        // Back to idle, notifications are re-enabled and the overlay is reset. The
                        // always_literary overlay is shown again when that option is on.
                        if (intent.getStringExtra("state").equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                            notificationWatcher.setIgnoreNoti(false);
                            Nli.notifyScreenState(notificationWatcher, false, true);
                            notificationWatcher.overlayShown = false;
                            notificationWatcher.resetOverlay();
                            if (notificationWatcher.alwaysLiterary) {
                                notificationWatcher.showOverlay("always_literary", "always_literary");
                            }
                            return;
                        }
                        // Any other state, such as off-hook, shows the calls overlay when the
                        // calls feature is on.
                        if (notificationWatcher.callsRun) {
                            notificationWatcher.setIgnoreNoti(false);
                            notificationWatcher.showOverlay("calls", "calls");
                            return;
                        }
                        return;
                    case "android.intent.action.CLOSE_SYSTEM_DIALOGS":
                        if (!notificationWatcher.disabled && notificationWatcher.recentAppsRun) {
                            String reason = intent.getStringExtra("reason");
                            if (reason != null) {
                                // Opening recent apps shows its overlay. Any other reason resets
                                // the overlay unless always_literary keeps it, and a missing
                                // reason does nothing.
                                if (reason.equals("recentapps")) {
                                    notificationWatcher.showOverlay("recent_apps", "recent_apps");
                                    return;
                                } else {
                                    if (notificationWatcher.alwaysLiterary) {
                                        return;
                                    }
                                    notificationWatcher.resetOverlay();
                                    return;
                                }
                            }
                            return;
                        }
                        return;
                    case "android.intent.action.ACTION_POWER_DISCONNECTED":
                        // Unplugging always clears the charge flags, and drops the falsecharge
                        // entry only when it is the recorded pending action.
                        notificationWatcher.isCharging = false;
                        notificationWatcher.connectedRecently = false;
                        if (notificationWatcher.pendingAction == 3) {
                            notificationWatcher.pendingMap.remove("falsecharge");
                            notificationWatcher.pendingAction = 0;
                        }
                        // The charge feature dismisses its overlay and, with the charging reminder
                        // on, cancels both charge notifications. chargeToClose only re-enables
                        // notifications when the charge feature is off.
                        if (notificationWatcher.chargeRun) {
                            Nli.notifyScreenState(notificationWatcher, false, true);
                            notificationWatcher.resetOverlay();
                            if (notificationWatcher.chargingReminder) {
                                notificationWatcher.cancelNotiByText("falsecharge");
                                notificationWatcher.cancelNotiByText("truecharge");
                                return;
                            }
                            return;
                        }
                        if (notificationWatcher.chargeToClose) {
                            notificationWatcher.setIgnoreNoti(false);
                            return;
                        }
                        return;
                    case "android.intent.action.DREAMING_STARTED":
                        try {
                            // A one-second wake lock covers this handling. A SecurityException
                            // from acquire is ignored so the flags below are still updated.
                            if (notificationWatcher.wakeLock != null) {
                                notificationWatcher.wakeLock.acquire(1000L);
                            }
                        } catch (SecurityException e) {
                        }
                        notificationWatcher.dreaming = notificationWatcher.screenOff = true;
                        // Over AOD with tapping on, pending actions run on dream start and
                        // handling flips. SCREEN_OFF below skips this work in that case.
                        if (notificationWatcher.runOverAod && notificationWatcher.isAodTapEnabled(false)) {
                            notificationWatcher.overlayShown = false;
                            notificationWatcher.checkPendingActions();
                            notificationWatcher.handling = !notificationWatcher.handling;
                            return;
                        }
                        return;
                    case "android.intent.action.SCREEN_OFF":
                        try {
                            if (notificationWatcher.wakeLock != null) {
                                notificationWatcher.wakeLock.acquire(1000L);
                            }
                        } catch (SecurityException e) {
                        }
                        notificationWatcher.hideOverlay();
                        notificationWatcher.overlayShown = false;
                        // A screen-off right after the power button consumes the flag and skips
                        // pending actions once.
                        if (notificationWatcher.afterPowerButton) {
                            notificationWatcher.afterPowerButton = false;
                            return;
                        } else {
                            if (notificationWatcher.runOverAod && notificationWatcher.isAodTapEnabled(false)) {
                                return;
                            }
                            notificationWatcher.checkPendingActions();
                            notificationWatcher.handling = !notificationWatcher.handling;
                            return;
                        }
                    case "android.intent.action.SCREEN_ON":
                        // skipNext is kept while reminding. An active user returns before the
                        // dream, power-button and overlay state is touched.
                        if (!notificationWatcher.isReminding) {
                            notificationWatcher.skipNext = false;
                        }
                        if (notificationWatcher.isUserActive(false)) {
                            return;
                        }
                        notificationWatcher.dreaming = false;
                        notificationWatcher.afterPowerButton = false;
                        if (notificationWatcher.overlayView != null) {
                            notificationWatcher.overlayView.dismiss();
                            notificationWatcher.overlayView.setTag("");
                        }
                        // With keyguardFlag set, pending modes wait for USER_PRESENT instead of
                        // running on screen-on.
                        if (notificationWatcher.keyguardFlag) {
                            return;
                        }
                        notificationWatcher.triggerPendingMode();
                        return;
                    case "android.intent.action.ACTION_POWER_CONNECTED": {
                        // isCharging is recorded before the disabled check, so the BATTERY_CHANGED
                        // branch sees the plug even while disabled.
                        notificationWatcher.isCharging = true;
                        notificationWatcher.connectedRecently = false;
                        if (notificationWatcher.disabled) {
                            return;
                        }
                        if (!notificationWatcher.chargeRun) {
                            // Without the charge feature, chargeToClose hides notifications while
                            // plugged in. ACTION_POWER_DISCONNECTED re-enables them.
                            if (notificationWatcher.chargeToClose) {
                                notificationWatcher.ignoreNoti = true;
                                Nli.notifyScreenState(notificationWatcher, true, false);
                                return;
                            }
                            return;
                        }
                        boolean userActive = notificationWatcher.isUserActive(true);
                        int status = intent.getIntExtra("status", -1);
                        intent.getIntExtra("level", 0);
                        // A plug-in that already reports status 4 or 5 marks connectedRecently,
                        // and that picks the falsecharge overlay below. Any status other than 5
                        // clears it.
                        if ((status == 4 || status == 5) && !notificationWatcher.connectedRecently) {
                            notificationWatcher.connectedRecently = true;
                        } else if (status != 5) {
                            notificationWatcher.connectedRecently = false;
                        }
                        boolean wireless = notificationWatcher.chargeWireless;
                        // Neither wireless-only nor full-charge: the runCharge screen is handled
                        // like the headset, with mode 2 for both users, 0 for active and 1 for
                        // inactive.
                        if (!wireless && !notificationWatcher.chargeFull) {
                            if (notificationWatcher.chargeMode == 2) {
                                if (userActive) {
                                    notificationWatcher.launchCharge(context, "runCharge", "runCharge");
                                } else {
                                    notificationWatcher.showOverlay("runCharge", "runCharge");
                                }
                            } else if (notificationWatcher.chargeMode == 0 && userActive) {
                                notificationWatcher.launchCharge(context, "runCharge", "runCharge");
                            } else if (notificationWatcher.chargeMode == 1 && !userActive) {
                                notificationWatcher.showOverlay("runCharge", "runCharge");
                            }
                            return;
                        }
                        // Wireless-only with full-charge acts only on a wireless plug. The overlay
                        // tag is falsecharge when connectedRecently is set and truecharge
                        // otherwise.
                        if (wireless && notificationWatcher.chargeFull) {
                            if (Nli.isPluggedWireless(context)) {
                                if (notificationWatcher.chargeMode == 2) {
                                    if (userActive) {
                                        notificationWatcher.launchChargeState(context, false, true);
                                        return;
                                    }
                                    notificationWatcher.showOverlay(notificationWatcher.connectedRecently ? "falsecharge" : "truecharge", !notificationWatcher.connectedRecently ? "truecharge" : "falsecharge");
                                    return;
                                }
                                if (notificationWatcher.chargeMode == 0 && userActive) {
                                    notificationWatcher.launchChargeState(context, false, true);
                                    return;
                                }
                                if (notificationWatcher.chargeMode == 1 && !userActive) {
                                    notificationWatcher.showOverlay(notificationWatcher.connectedRecently ? "falsecharge" : "truecharge", !notificationWatcher.connectedRecently ? "truecharge" : "falsecharge");
                                }
                            }
                            return;
                        }
                        // Wireless-only without full-charge shows runCharge only when the plug is
                        // wireless.
                        if (wireless) {
                            if (Nli.isPluggedWireless(context)) {
                                if (notificationWatcher.chargeMode == 2) {
                                    if (userActive) {
                                        notificationWatcher.launchCharge(context, "runCharge", "runCharge");
                                    } else {
                                        notificationWatcher.showOverlay("runCharge", "runCharge");
                                    }
                                } else if (notificationWatcher.chargeMode == 0 && userActive) {
                                    notificationWatcher.launchCharge(context, "runCharge", "runCharge");
                                } else if (notificationWatcher.chargeMode == 1 && !userActive) {
                                    notificationWatcher.showOverlay("runCharge", "runCharge");
                                }
                            }
                            return;
                        }
                        // Full-charge without wireless-only uses the same charge-state launch and
                        // overlay choice as the wireless case, for any plug type.
                        if (notificationWatcher.chargeFull) {
                            if (notificationWatcher.chargeMode == 2) {
                                if (userActive) {
                                    notificationWatcher.launchChargeState(context, false, true);
                                    return;
                                }
                                notificationWatcher.showOverlay(notificationWatcher.connectedRecently ? "falsecharge" : "truecharge", !notificationWatcher.connectedRecently ? "truecharge" : "falsecharge");
                                return;
                            }
                            if (notificationWatcher.chargeMode == 0 && userActive) {
                                notificationWatcher.launchChargeState(context, false, true);
                                return;
                            }
                            if (notificationWatcher.chargeMode == 1 && !userActive) {
                                notificationWatcher.showOverlay(notificationWatcher.connectedRecently ? "falsecharge" : "truecharge", !notificationWatcher.connectedRecently ? "truecharge" : "falsecharge");
                            }
                        }
                        return;
                    }
                    default:
                        return;
                }
            }
        }
    }
}
