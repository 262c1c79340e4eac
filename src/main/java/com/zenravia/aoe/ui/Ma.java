/*
 * Full-screen activity shown over the lock screen. It draws a configurable layer of widgets
 * (clock, notification icons with optional text rows, battery, note, media buttons, fingerprint
 * and home icons), plus an optional edge-lighting overlay and emoji rain. onCreate reads the
 * launch intent into flags, prepares the window and creates wake locks. onResume reloads
 * preferences into the public fields, works out screenTimeout, schedules handler messages,
 * registers sensors and receivers, and then calls loadSettings and refreshUi(false) to rebuild the
 * views. Traffic with the rest of the app goes out as SettingsManager codes and comes back as
 * writes to the "settingsPref" preferences, which onSharedPreferenceChanged turns into handler
 * messages. Gestures, proximity and tilt readings, volume-down and the power button all end in
 * lockScreen or finishApp, which close the activity without animation.
 */
package com.zenravia.aoe.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zenravia.aoe.R;
import com.zenravia.aoe.app.AppController;
import com.zenravia.aoe.ui.v.Eo2;

import app.clock.AnalogClockView;
import app.clock.ClockTextView;
import app.clock.CurvedClockView;
import app.clock.DigitalClockView;
import app.clock.FontClockView;
import app.clock.GenericClockView;
import app.clock.NumericBarClockView;
import app.clock.NumericDotsClockView;
import app.clock.OutlineClockView;
import app.init.SettingsManager;
import effects.EmojiRain;
import app.profile.CallbackHolder;
import listeners.AttachListener;
import store.PrefsEditor;
import androidx.core.view.ViewCompat;
import insets.InsetsListener;
import prefs.PrefsProvider;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.RenderMode;
import com.airbnb.lottie.model.KeyPath;
import androidx.core.graphics.ColorUtils;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.TextViewCompat;
import window.WindowUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.PrefKeys;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own sensor, gesture and preference listener, so it passes "this" when
 * registering. Every piece of state is a public field, so the helper listeners, receivers and
 * handler callback that receive "this" can read and change it.
 */
public class Ma extends Activity implements SensorEventListener, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener, SharedPreferences.OnSharedPreferenceChangeListener {

    public static final int ROTATION_NONE = 0;
    /**
     * Bound to the main looper, so messages posted from preference callbacks and timers reach
     * views on the UI thread. Message 1 is posted 2 s after each resume and removed in onPause.
     * Message 2 is posted after screenTimeout outside "always" mode. Message 4 is posted in the
     * always-on cases and reposted by refreshUi.
     */
    public final Handler handler = new Handler(Looper.getMainLooper(), new MessageCallback(this,0));
    /**
     * Both receivers share one class, told apart by the second argument. This one is registered
     * with batteryFilter only when the battery widget is on, and secondReceiverRegistered tracks
     * it.
     */
    public final StateReceiver powerStateReceiver = new StateReceiver(this, 1);
    /**
     * Registered on every full resume with screenFilter, which holds the time-tick action only
     * when some widget needs periodic updates; firstReceiverRegistered tracks it.
     */
    public final StateReceiver screenStateReceiver = new StateReceiver(this, 0);
    public CallbackHolder gestureHelper;
    /**
     * Created only for service launches and held for at most 4 s per acquire; onPause and
     * finishApp release it if it is still held.
     */
    public PowerManager.WakeLock screenWakeLock;
    /**
     * Also created only for service launches, with ON_AFTER_RELEASE so the display stays lit
     * briefly after release. lockScreen holds it for 4 s and the power-button path in onPause for
     * 2 s. onStop drops it for good once a show has completed.
     */
    public PowerManager.WakeLock powerWakeLock;
    public IntentFilter actionFilter;
    /**
     * Starts as the literal string "null", not a null reference, so the null test in refreshUi
     * passes even without a "pkg" extra. onResume may replace it with a matching customUsers
     * entry, after which per-package settings are read under that entry.
     */
    public String packageName;
    /**
     * The real package of the notification being shown; unlike packageName it is never replaced by
     * a custom user entry.
     */
    public String notyPackage;
    public String notyKey;
    public String notyKeyExtra;
    public String noteText;
    public String notyTitle;
    public SettingsManager settings;
    public String[] customUsers;
    public SensorManager sensorManager;
    public Sensor proximitySensor;
    public Sensor lightSensor;
    public AudioManager audioManager;
    public IntentFilter batteryFilter;
    public IntentFilter screenFilter;
    public String clockType;
    public String emojiName;
    public String backgroundImage;
    public String noteTextColor;
    public String batteryColor;
    public LinearLayout widgetsLayout;
    public RelativeLayout rootLayout;
    public EmojiRain emojiRain;
    public ImageView homeImage;
    public TextView batteryText;
    public LinearLayout notyLayout;
    public LinearLayout notyTextLayout;
    public boolean fingerprintIconDark;
    public boolean musicerInvisible;
    public boolean isMusicer;
    public boolean isNoty;
    public boolean excludeFromReminder;
    public boolean isClock;
    public boolean isSleep;
    public boolean notyHinted;
    public boolean notyBordered;
    public boolean notyColored;
    public boolean notyBacked;
    public boolean notyBadge;
    public boolean isBattery;
    public boolean isNote;
    public boolean isGalaxy;
    public boolean notyClick;
    public boolean homeButton;
    public boolean fingerprintIcon;
    public boolean musicerHeadset;
    public boolean isEmojiRain;
    public boolean isEdge;
    /**
     * Milliseconds. When it is 0, onResume schedules no timeout message, except the 2 s message 4
     * for always-on launches.
     */
    public int screenTimeout;
    public boolean canWriteSettings;
    public boolean slideToClose;
    public boolean longTapToClose;
    public boolean doubleTapToClose;
    public boolean preview;
    public int sleepStart;
    public int sleepEnd;
    public boolean powerButton;
    /**
     * Percentage 0 to 100 of black laid over the background image. Any non-zero value takes
     * precedence over widgetsDim for that image.
     */
    public int newBackgroundDim;
    public int batterySize;
    public boolean batteryPercent;
    public boolean batteryIcon;
    /**
     * Holds the stored index 0, 1 or 2 until loadSettings maps it to a Gravity constant; any other
     * stored number is used as a raw Gravity value.
     */
    public int gravity;
    /**
     * 0 pins the widgets to the top and 2 to the bottom. 1 keeps the vertical centring set when
     * the container is created.
     */
    public int gravityVertical;
    /**
     * Tilt threshold in degrees used by onSensorChanged. A reading counts as lifted when its angle
     * from lying flat exceeds this on either face.
     */
    public int pickupSize;
    /**
     * Set only by finishApp. lockScreen, onPause and onUserLeaveHint check it so the activity is
     * not closed twice.
     */
    public boolean finished;
    public boolean windowFocused;
    public boolean connected;
    public boolean fromCharge;
    public boolean fromNoty;
    public boolean fromService;
    /**
     * True from onCreate until the first full rebuild in onResume, and again while the proximity
     * sensor reads near. Volume-down closing waits until it is cleared.
     */
    public boolean ignoreTouch;
    public boolean sensorsRegistered;
    public boolean secondReceiverRegistered;
    public boolean firstReceiverRegistered;
    public boolean hasPackage;
    public boolean hasTitle;
    /**
     * Set in onResume only for the "always", "aminute" or "mixednoty" run modes, and only when the
     * service opened the screen without a notification. It makes loadSettings force a clock and a
     * notification row when no widget is enabled.
     */
    public boolean alwaysOn;
    /**
     * Once true, onPause skips the teardown-and-close branch and onStop releases powerWakeLock. It
     * is set just before finishApp on the power-button path and in onPostResume.
     */
    public boolean wasShown;
    public boolean sensorListening;
    public boolean isKill;
    /**
     * Set by lockScreen, so the onPause that follows knows the close came from a gesture or sensor
     * and not from the power button.
     */
    public boolean keptOn;
    /**
     * Set true in onResume before the widgets are built. The proximity and volume-down closes
     * clear it. onPause reads a pause with it still set, and powerButton on, as the screen being
     * switched off.
     */
    public boolean leavingForPowerOff;
    /**
     * While set, onResume skips the rebuild and onPostResume finishes the activity. lockScreen,
     * onNewIntent and onUserLeaveHint clear it.
     */
    public boolean afterPowerButton;
    public int defaultTime;
    public boolean closeToGuard;
    public int screenHeight;
    public int screenWidth;
    public int orientation;
    public int clockSize;
    public boolean isReminder;
    /**
     * "st_" in quick-preview mode and "" otherwise. Most preference keys are built from it, so a
     * preview reads its own copy of the settings.
     */
    public String prefix;
    /**
     * Milliseconds, taken from the "reminderTime" seconds preference; scheduleReminder adds it to
     * the timeout.
     */
    public int reminderDelay;
    public int receivedNewCount;
    public int fingerBottom;
    public int secondReceiverState;
    public int pendingState;
    public int accentColor;
    public int widgetsTime;
    public int widgetsTimeout;
    /**
     * Opacity percent for the widgets column and the fingerprint icon. refreshUi raises values
     * under 5 to 5 in this field, so the widgets never become fully transparent.
     */
    public int widgetsDim;
    /**
     * Icon edge in pixels. The default is 32 dp converted with dp(), so a stored value is also
     * taken as pixels and used unchanged for the badge bitmap.
     */
    public int notySize;
    public int notyTextSize;
    public boolean quickPreview;
    /**
     * Filled from the comma-separated "run_string" preference. The default
     * "manually,notifications," gives {"manually", "notifications"} because split drops the
     * trailing empty item.
     */
    public HashSet runModes;
    public HashSet blockedUsers;
    public boolean ballsCurrentNoty;
    public LottieAnimationView lottieView;
    public Eo2 foregroundView;
    /**
     * True only on API 28 and above when the ".lock.as" accessibility service is both enabled and
     * running. It sends a proximity close through setLasChanged instead of finishApp, and it
     * removes the extra 8000 ms from the reminder delay.
     */
    public boolean lockServiceRunning;
    /**
     * Starts at 1000, so the first proximity reading always differs from it and is processed.
     */
    public float lastProximityValue = 1000.0f;
    /**
     * Three-state marker for onSensorChanged: 1000 before any reading, 0 when not armed, and 1
     * after the device has been seen lying flat.
     */
    public float lastTiltValue = 1000.0f;
    /**
     * Replaced by a copy of each accelerometer reading, then scaled to unit length in place.
     */
    public float[] gravityBuffer = new float[3];

    /**
     * Adds one notification icon to the row built by refreshUi and, when hints are on, a matching
     * text row below it. It is static and takes the activity as its first argument. Nothing is
     * added while the widgets container is hidden. Any failure, including an uninstalled package,
     * is swallowed so one bad notification does not stop the rest. Both new views carry the
     * notification key as their tag.
     */
    public static void addAppIcon(Ma context, int icon, String packName, String targerPage, int count, String key) {
        try {
            if (context.widgetsLayout.getVisibility() == View.VISIBLE) {
                PackageManager packageManager2 = context.getPackageManager();
                Drawable drawable = null;
                // Coloured mode shows the app's launcher icon, except for packages whose name
                // contains "weather", which keep the icon resource sent with the notification.
                if (context.notyColored && !packName.contains("weather")) {
                    try {
                        drawable = context.getPackageManager().getApplicationIcon(packName);
                    } catch (Exception ignored) {
                    }
                } else {
                    try {
                        // The icon id belongs to the posting app, so it is resolved against that
                        // package's resources. If that fails the launcher icon is used, and if
                        // that also fails the view is added with no drawable.
                        Resources res = packageManager2.getResourcesForApplication(packName);
                        drawable = res.getDrawable(icon);
                    } catch (Exception e) {
                        try {
                            drawable = context.getPackageManager().getApplicationIcon(packName);
                        } catch (Exception ignored) {
                        }
                    }
                }
                // The badge is drawn only for a non-zero count and a positive size, since
                // createBadgeDrawable builds a bitmap of notySize by notySize pixels and counts
                // the digits of the number.
                if (count != 0 && context.notyBadge && context.notySize > 0) {
                    try {
                        drawable = context.createBadgeDrawable(drawable, count, context.notySize, context.notySize);
                    } catch (Throwable ignored) {

                    }
                }
                ImageView img = new ImageView(context);
                LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(context.notySize, context.notySize);
                img.setTag(key);
                img.setAdjustViewBounds(true);
                img.setImageDrawable(drawable);

                if (context.notyBordered) {
                    // Bordered icons get 6 dp padding inside a circular background with 2 dp side
                    // and 4 dp vertical margins. The gray ring is used when the panel itself has a
                    // background, black otherwise.
                    img.setPaddingRelative(context.dp(6), context.dp(6), context.dp(6), context.dp(6));
                    lp2.setMargins(context.dp(2), context.dp(4), context.dp(2), context.dp(4));
                    if (context.notyBacked) {
                        img.setBackgroundResource(R.drawable.circular_border_gray);
                    } else {
                        img.setBackgroundResource(R.drawable.circular_border_black);
                    }
                } else {
                    // Without a border the padding shrinks to 2 dp and any background is cleared.
                    img.setPaddingRelative(context.dp(2), context.dp(2), context.dp(2), context.dp(2));
                    img.setBackground(null);
                }
                img.setScaleType(ImageView.ScaleType.FIT_XY);
                context.notyLayout.addView(img, lp2);

                // Touch handling is attached only when notification clicks are enabled; the
                // listener gets the activity, the icon and the notification key.
                if (context.notyClick) {
                    img.setOnTouchListener(new IconTouchListener(context, context, img.getHeight(), key, img));
                }

                if (context.notyHinted) {
                    if (context.notyTextLayout != null) {
                        // Create a LinearLayout to hold app name and message text
                        LinearLayout textLayout = new LinearLayout(context);
                        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        lp3.topMargin = context.dp(4);
                        textLayout.setOrientation(LinearLayout.VERTICAL); // Set orientation to vertical for top-down arrangement
                        textLayout.setBackgroundResource(R.drawable.noty_text_bar);
                        textLayout.setTag(key);
                        textLayout.setClickable(true);
                        textLayout.setFocusable(true);
                        // Check if notyClick is enabled
                        if (context.notyClick) {
                            textLayout.setOnTouchListener(new TextTouchListener(context, context, textLayout.getWidth(), key, img, textLayout));
                        }
                        TextView appName = new TextView(context);
                        PackageManager packageManager = context.getApplicationContext().getPackageManager();
                        ApplicationInfo ai;
                        try {
                            ai = packageManager.getApplicationInfo(packName, PackageManager.GET_META_DATA);
                        } catch (Exception ignored) {
                            ai = null;
                        }
                        // Falls back to "(unknown)" when the package cannot be looked up.
                        final String finalAppName = (String) (ai != null ? packageManager.getApplicationLabel(ai) : "(unknown)");
                        appName.setText(finalAppName);
                        appName.setSingleLine(true);
                        appName.setTextSize(context.notyTextSize);
                        appName.setTextColor(Color.WHITE);
                        appName.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                        textLayout.addView(appName);

                        TextView messageText = new TextView(context);
                        messageText.setPaddingRelative(context.dp(4), 0, 0, 0);
                        messageText.setText(targerPage);
                        messageText.setSingleLine(true);
                        messageText.setTextColor(Color.GRAY);
                        // The message uses three quarters of the app name size with integer
                        // division: notyTextSize 18 gives 18 - 4 = 14 sp.
                        messageText.setTextSize(context.notyTextSize - context.notyTextSize / 4);
                        messageText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                        messageText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_subdirectory_arrow, 0, 0, 0);
                        textLayout.addView(messageText);

                        // One row is appended per call, so rows stack in the order the icons were
                        // added.
                        context.notyTextLayout.addView(textLayout, lp3);
                    }
                }
            }
        } catch (Throwable ignored) {

        }
    }

    /**
     * Builds or refreshes every view on rootLayout from the current fields. With partial false it
     * is a full rebuild: background, widgets, clock, panels, battery, note, home and media
     * buttons, dimming and rotation. Each view is first removed by id, so repeated calls never
     * stack duplicates. With partial true only the always-on timeout, the edge overlay,
     * notification requests, the fingerprint icon, emoji rain and the stacking order are handled.
     * loadSettings must run first, since clockType, gravity and colours come from it.
     */
    public final void refreshUi(boolean partial) {

        if (!partial) {
            rootLayout.setBackgroundColor(Color.BLACK);
            if (findViewById(R.id.background_image_view) != null) {
                ViewGroup parent = (ViewGroup) findViewById(R.id.background_image_view).getParent();
                if (parent != null) {
                    parent.removeView(findViewById(R.id.background_image_view));
                }
            }
            // The image layer is added only with the galaxy option on and a stored background
            // other than "0".
            if (isGalaxy && !backgroundImage.equals("0")) {
                RelativeLayout.LayoutParams fullSizeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                ImageView backgroundView = new ImageView(this);
                backgroundView.setId(R.id.background_image_view);
                backgroundView.setVisibility(View.VISIBLE);
                backgroundView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                backgroundView.setLayoutParams(fullSizeParams);
                int widgetsDimColor = 0;
                // Worked numbers: widgetsDim 60 gives black at alpha 255 * 40 / 100 = 102.
                // newBackgroundDim 50 gives (int) 127.5 = 127 and overrides it. With neither set,
                // the filter is cleared.
                if (widgetsDim != 100) {
                    if (widgetsDim < 5)
                        widgetsDim = 5;
                    widgetsDimColor = Color.argb(255 * (100 - widgetsDim) / 100, 0, 0, 0);
                }
                if (newBackgroundDim != 0) {
                    int backgroundDimColor = Color.argb((int) ((float) newBackgroundDim * 2.55f), 0, 0, 0);
                    backgroundView.setColorFilter(backgroundDimColor, PorterDuff.Mode.SRC_OVER);
                } else if (widgetsDim != 100) {
                    backgroundView.setColorFilter(widgetsDimColor, PorterDuff.Mode.SRC_OVER);
                } else {
                    backgroundView.clearColorFilter();
                }
                rootLayout.addView(backgroundView, fullSizeParams);
                Object target;
                // Strings with a content or file scheme are loaded as a Uri; anything else is
                // taken as a plain file path. Glide scales the result to fit inside the view.
                if (backgroundImage.startsWith("content://") || backgroundImage.startsWith("file://")) {
                    Uri imageUri = Uri.parse(backgroundImage);
                    target = imageUri; // Use the URI directly
                } else {
                    File file2 = new File(backgroundImage);
                    target = file2; // Fallback to File if not a URI
                }
                RequestBuilder<Drawable> imageRequest = Glide.with(this).load(target).centerInside();
                imageRequest.into(backgroundView);
            }
        }

        // In always-on mode a partial refresh restarts the timeout. The per-package "_time" value
        // is in seconds, and 599 or more leaves screenTimeout as it was. For example 30 reposts
        // message 4 after 30000 ms. Reminders use "reminderLightingTime" instead.
        if (alwaysOn && partial && packageName != null) {
            int appTime = settings.getInt(PrefKeys.keyFor(new StringBuilder(), packageName, "_time"), defaultTime);
            if (appTime < 599)
                screenTimeout = appTime * 1000;
            if (isReminder)
                screenTimeout = settings.getInt("reminderLightingTime", 5) * 1000;
            handler.removeMessages(4);
            handler.sendMessageDelayed(handler.obtainMessage(4), screenTimeout);
        }

        // clearForeground empties rootLayout, which removes this container too, so it is recreated
        // here, centred vertically with 25 dp side and 35 dp vertical margins.
        if (findViewById(R.id.widgets) == null) {
            widgetsLayout = new LinearLayout(this);
            widgetsLayout.setId(R.id.widgets);
            widgetsLayout.setGravity(Gravity.CENTER);
            widgetsLayout.setOrientation(LinearLayout.VERTICAL);
            RelativeLayout.LayoutParams lpw = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lpw.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            lpw.setMargins(dp(25), dp(35), dp(25), dp(35));
            rootLayout.addView(widgetsLayout, lpw);
        }

        if (isEdge) {
            // The overlay is created once and reused on later calls. A non-empty prefix (quick
            // preview) is passed as its boolean, and a service launch sets its initer.
            if (foregroundView == null) {
                foregroundView = new Eo2(this, !prefix.equals(""));
                foregroundView.setTag("null");
                if (fromService)
                    foregroundView.setIniter("Ma");
                foregroundView.setId(R.id.foreground_main);
                foregroundView.setClickable(false);
                foregroundView.setFocusable(false);
            }
        }
        // setIsNew receives partial and reset2 runs on every call, before the overlay is detached
        // and shown again.
        if (foregroundView != null)
            foregroundView.setIsNew(partial);
        if (foregroundView != null)
            foregroundView.reset2();

        // The overlay is detached from wherever it sits and re-added below, so it is always a
        // single direct child of rootLayout.
        if (findViewById(R.id.foreground_main) != null) {
            ViewGroup parent = (ViewGroup) findViewById(R.id.foreground_main).getParent();
            if (parent != null) {
                parent.removeView(findViewById(R.id.foreground_main));
            }
        }
        if (isEdge && foregroundView != null) {
            RelativeLayout.LayoutParams lph = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Before showing, the overlay is given the pending notification package, its title and
            // whether this is a reminder.
            foregroundView.setPending(notyPackage, notyTitle, isReminder);
            try {
                rootLayout.addView(foregroundView, lph);
            } catch (ClassCastException e) {
            }
            foregroundView.setVisibility(View.VISIBLE);
        }

        // A charge launch overrides the accent read from settings: red while the "connected" extra
        // is present, green otherwise. The fingerprint icon tint below picks this up.
        if (fromCharge) {
            if (connected) {
                accentColor = Color.RED;
            } else {
                accentColor = Color.GREEN;
            }
        }

        // In "mixednoty" mode, a launch whose notyPackage is "runAfteroff" hides and detaches the
        // overlay unless it came from a notification.
        if (!partial && runModes.contains("mixednoty") && notyPackage.equals("runAfteroff") && isEdge) {
            if (foregroundView != null && !fromNoty) {
                foregroundView.reset2();
                foregroundView.setVisibility(View.GONE);
                if (findViewById(R.id.foreground_main) != null) {
                    ViewGroup parent = (ViewGroup) findViewById(R.id.foreground_main).getParent();
                    if (parent != null) {
                        parent.removeView(findViewById(R.id.foreground_main));
                    }
                }
            }
        }

        if (!partial) {
            widgetsLayout.removeAllViews();
            widgetsLayout.setHorizontalGravity(gravity);

            // Only 0 and 2 change placement. The opposite rules are removed first, so TOP and
            // BOTTOM are never both active after the setting changes.
            if (gravityVertical != 1) {
                RelativeLayout.LayoutParams lpChild = (RelativeLayout.LayoutParams) widgetsLayout.getLayoutParams();
                if (gravityVertical == 0) {
                    lpChild.removeRule(RelativeLayout.CENTER_VERTICAL);
                    lpChild.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    lpChild.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else if (gravityVertical == 2) {
                    lpChild.removeRule(RelativeLayout.CENTER_VERTICAL);
                    lpChild.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                    lpChild.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                }
                widgetsLayout.setLayoutParams(lpChild);
            }
        }
        // Count how often the screen was shown by the service
        if (!quickPreview && !preview && (!isEdge || foregroundView == null) && !settings.getBoolean("p_new", false) && fromService) {
            settings.getInt("recevied_new_trial_new", 25);
            // The stored count grows by one per qualifying show. apply writes it in the background
            // without blocking the UI.
            receivedNewCount = settings.getInt("recevied_new", 0) + 1;
            PrefsEditor editor = settings.createValues();
            editor.putInt("recevied_new", receivedNewCount);
            editor.apply();
        }

        // The animation is built only on a full rebuild, but the request for current notification
        // packages (code 10007) is sent on every pass while the option is on.
        if (ballsCurrentNoty) {
            if (!partial) {
                lottieView = new LottieAnimationView(getApplicationContext());
                lottieView.setId(R.id.lotti_balls);
                lottieView.setAdjustViewBounds(true);
                LinearLayout.LayoutParams lpl = new LinearLayout.LayoutParams(256, 256);
                lottieView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                lottieView.setRenderMode(RenderMode.HARDWARE);
                lottieView.enableMergePathsForKitKatAndAbove(true);
                // A repeat count of -1 loops the animation without end.
                lottieView.setRepeatCount(-1);
                lottieView.setAnimation(R.raw.bb);

                LottieAnimationView animView = lottieView;
                // The "**" key path matches every layer, so the colour filter reaches the whole
                // animation.
                animView.addValueCallback(
                        new KeyPath("**"),
                        LottieProperty.COLOR_FILTER,
                        new com.airbnb.lottie.value.LottieValueCallback<>(
                                new PorterDuffColorFilter(
                                        Color.TRANSPARENT,//Value
                                        PorterDuff.Mode.SRC//Mode
                                )
                        )
                );

                lottieView.addOnAttachStateChangeListener(new AttachListener(4, this));
                widgetsLayout.addView(lottieView, lpl);
            }

            /** Request the packages of the current notifications */
            Bundle currentNotisBundle = new Bundle();
            currentNotisBundle.putString("getCurrentPacks", "1");
            SettingsManager.getInstance(getApplicationContext()).setNliBundleChanged(10007, currentNotisBundle);
        }

        if (!partial) {

            // The old clock is removed before a new one is chosen, so turning isClock off leaves
            // no clock behind.
            if (findViewById(R.id.clock_main) != null) {
                ViewGroup parent = (ViewGroup) findViewById(R.id.clock_main).getParent();
                if (parent != null) {
                    parent.removeView(findViewById(R.id.clock_main));
                }
            }
            if (isClock) {
                // Every clock is a square whose edge is clockSize percent of the screen width. For
                // example 35 on a 1080 px screen gives (int) (0.35 * 1080) = 378 px. Type names
                // not matched below fall through to GenericClockView with the type string.
                if (clockType.equals("groovy")) {
                    int clockSizeG = (int) ((clockSize / 100f) * screenWidth);
                    OutlineClockView clockMainG = new OutlineClockView(this, false);
                    LinearLayout.LayoutParams lpc = new LinearLayout.LayoutParams(clockSizeG, clockSizeG);
                    clockMainG.setId(R.id.clock_main);
                    widgetsLayout.addView(clockMainG, lpc);
                    clockMainG.setClickable(false);
                    clockMainG.updateTextSize(clockMainG.getWidth(), clockMainG.getHeight());

                } else if (clockType.equals("groovy_outline")) {
                    int clockSizeGO = (int) ((clockSize / 100f) * screenWidth);
                    OutlineClockView clockMainGO = new OutlineClockView(this, true);
                    LinearLayout.LayoutParams lpc = new LinearLayout.LayoutParams(clockSizeGO, clockSizeGO);
                    clockMainGO.setId(R.id.clock_main);
                    widgetsLayout.addView(clockMainGO, lpc);
                    clockMainGO.setClickable(false);
                    clockMainGO.updateTextSize(clockMainGO.getWidth(), clockMainGO.getHeight());

                } else if (clockType.equals("boardmarker")) {
                    int clockSizeM = (int) ((clockSize / 100f) * screenWidth);
                    CurvedClockView clockMainM = new CurvedClockView(this);

                    LinearLayout.LayoutParams lpc = new LinearLayout.LayoutParams(clockSizeM, clockSizeM);
                    lpc.gravity = gravity;
                    clockMainM.setId(R.id.clock_main);
                    widgetsLayout.addView(clockMainM, lpc);
                    clockMainM.setClickable(false);

                } else if (clockType.startsWith("fontClock")) {

                    int clockSize2 = (int) ((clockSize / 100f) * screenWidth);
                    FontClockView clockMain2 = new FontClockView(this, clockType.split("_font_")[1], clockSize2);

                    LinearLayout.LayoutParams lpc = new LinearLayout.LayoutParams(clockSize2, clockSize2);
                    clockMain2.setGravity(gravity);
                    clockMain2.setId(R.id.clock_main);
                    widgetsLayout.addView(clockMain2, lpc);
                    clockMain2.setClickable(false);
                } else if (clockType.equals("bigTextClockBreakAll")) {
                    int clockSize22 = (int) ((clockSize / 100f) * screenWidth);
                    ClockTextView clockMain22 = new ClockTextView(this, "breakAll", clockSize22);
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(clockMain22, 18, 2000, 1, TypedValue.COMPLEX_UNIT_PX);
                    LinearLayout.LayoutParams lpc = new LinearLayout.LayoutParams(clockSize22, clockSize22);
                    clockMain22.setGravity(gravity);
                    clockMain22.setId(R.id.clock_main);
                    widgetsLayout.addView(clockMain22, lpc);
                    clockMain22.setClickable(false);
                } else if (clockType.equals("bigTextClockBreakDate")) {

                    int clockSize22 = (int) ((clockSize / 100f) * screenWidth);
                    ClockTextView clockMain22 = new ClockTextView(this, "breakDate", clockSize22);
                    LinearLayout.LayoutParams lpc = new LinearLayout.LayoutParams(clockSize22, clockSize22);
                    clockMain22.setGravity(gravity);
                    clockMain22.setId(R.id.clock_main);
                    widgetsLayout.addView(clockMain22, lpc);
                    clockMain22.setClickable(false);

                } else if (clockType.equals("numeric12")) {
                    int clockSizeN = (int) ((clockSize / 100f) * screenWidth);
                    Typeface fontTypeValue = ResourcesCompat.getFont(this, R.font.roboto_regular);
                    DigitalClockView clockMainN = new DigitalClockView(this, "12");
                    // The 12-hour and 24-hour clocks differ only in the mode string; both use the
                    // regular font resource at size factor 0.6.
                    clockMainN.setSize(0.6f);
                    LinearLayout.LayoutParams lpc = new LinearLayout.LayoutParams(clockSizeN, clockSizeN);
                    clockMainN.setGravity(gravity);
                    clockMainN.setTypeface(fontTypeValue);
                    clockMainN.setId(R.id.clock_main);
                    widgetsLayout.addView(clockMainN, lpc);
                    clockMainN.setClickable(false);
                } else if (clockType.equals("numeric24")) {
                    int clockSizeN = (int) ((clockSize / 100f) * screenWidth);
                    Typeface fontTypeValue = ResourcesCompat.getFont(this, R.font.roboto_regular);
                    DigitalClockView clockMainN = new DigitalClockView(this, "24");
                    clockMainN.setSize(0.6f);
                    LinearLayout.LayoutParams lpc = new LinearLayout.LayoutParams(clockSizeN, clockSizeN);
                    clockMainN.setGravity(gravity);
                    clockMainN.setTypeface(fontTypeValue);
                    clockMainN.setId(R.id.clock_main);
                    widgetsLayout.addView(clockMainN, lpc);
                    clockMainN.setClickable(false);

                } else if (clockType.equals("numricbar")) {
                    int clockSizeN = (int) ((clockSize / 100f) * screenWidth);

                    NumericBarClockView clockMainN = new NumericBarClockView(this);
                    LinearLayout.LayoutParams lpc = new LinearLayout.LayoutParams(clockSizeN, clockSizeN);
                    clockMainN.setId(R.id.clock_main);
                    widgetsLayout.addView(clockMainN, lpc);
                    clockMainN.setClickable(false);
                } else if (clockType.equals("numricdotsbar")) {
                    int clockSizeN = (int) ((clockSize / 100f) * screenWidth);

                    NumericDotsClockView clockMainN = new NumericDotsClockView(this);
                    LinearLayout.LayoutParams lpc = new LinearLayout.LayoutParams(clockSizeN, clockSizeN);
                    clockMainN.setId(R.id.clock_main);
                    widgetsLayout.addView(clockMainN, lpc);
                    clockMainN.setClickable(false);
                } else if (clockType.equals("sport")) {
                    int clockSizeN = (int) ((clockSize / 100f) * screenWidth);

                    AnalogClockView clockMainN = new AnalogClockView(this);
                    LinearLayout.LayoutParams lpc = new LinearLayout.LayoutParams(clockSizeN, clockSizeN);
                    clockMainN.setId(R.id.clock_main);
                    widgetsLayout.addView(clockMainN, lpc);
                    clockMainN.setClickable(false);
                } else {
                    int clockSizeN = (int) ((clockSize / 100f) * screenWidth);

                    GenericClockView clockMainN = new GenericClockView(this, clockType);
                    LinearLayout.LayoutParams lpc = new LinearLayout.LayoutParams(clockSizeN, clockSizeN);
                    clockMainN.setId(R.id.clock_main);
                    clockMainN.setBackgroundColor(Color.TRANSPARENT);
                    widgetsLayout.addView(clockMainN, lpc);
                    clockMainN.setClickable(false);

                }
            }

            // Each rebuild starts a fresh horizontal row forced to left-to-right, so icon order
            // does not flip in right-to-left locales. addAppIcon fills it.
            if (findViewById(R.id.notificationPanel_main) != null) {
                ViewGroup parent = (ViewGroup) findViewById(R.id.notificationPanel_main).getParent();
                if (parent != null) {
                    parent.removeView(findViewById(R.id.notificationPanel_main));
                }
            }
            if (isNoty) {
                notyLayout = new LinearLayout(this);
                notyLayout.setId(R.id.notificationPanel_main);
                notyLayout.setOrientation(LinearLayout.HORIZONTAL);
                notyLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                if (notyBacked) {
                    notyLayout.setBackgroundResource(R.drawable.border_rect_gray);
                }
                LinearLayout.LayoutParams lpc = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lpc.gravity = gravity;
                // With a clock above, the row gets a 10 dp top margin.
                if (isClock) {
                    lpc.topMargin = dp(10);
                }
                notyLayout.setLayoutParams(lpc);
                notyLayout.setGravity(gravity);
                notyLayout.setPaddingRelative(dp(8), 0, dp(8), 0);
                notyLayout.removeAllViews();
                widgetsLayout.addView(notyLayout);
            }

            if(findViewById(R.id.notificationTextPanel_main) != null) {
                ViewGroup parent = (ViewGroup) findViewById(R.id.notificationTextPanel_main).getParent();
                if (parent != null) {
                    parent.removeView(findViewById(R.id.notificationTextPanel_main));
                }
            }

            // The text panel exists only when hints are on. Its rows align to the start edge
            // whatever the widget gravity is.
            if (isNoty && notyHinted) {
                notyTextLayout = new LinearLayout(this);
                notyTextLayout.setId(R.id.notificationTextPanel_main);
                notyTextLayout.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams lpc = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lpc.gravity = gravity;
                lpc.topMargin = dp(10);
                notyTextLayout.setLayoutParams(lpc);
                notyTextLayout.setGravity(Gravity.START);
                notyTextLayout.setPaddingRelative(dp(8), 0, dp(8), 0);
                notyTextLayout.removeAllViews();
                widgetsLayout.addView(notyTextLayout);
            }


            if (findViewById(R.id.battery_main) != null) {
                ViewGroup parent = (ViewGroup) findViewById(R.id.battery_main).getParent();
                if (parent != null) {
                    parent.removeView(findViewById(R.id.battery_main));
                }
            }
            // The battery text size is batterySize sp, and its colour string must be in a form
            // Color.parseColor accepts.
            if (isBattery) {
                LinearLayout.LayoutParams lpc2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lpc2.gravity = gravity;
                lpc2.topMargin = dp(10);
                batteryText = new TextView(this);
                batteryText.setId(R.id.battery_main);
                batteryText.setGravity(gravity);
                batteryText.setTextSize(batterySize);
                batteryText.setTextColor(Color.parseColor(batteryColor));
                widgetsLayout.addView(batteryText, lpc2);

                Intent batteryStatus;
                IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                // Passing a null receiver returns the last sticky battery intent without
                // registering anything. Android 13 and later also need the export flag.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    batteryStatus = registerReceiver(null, iFilter, Context.RECEIVER_EXPORTED);
                } else {
                    batteryStatus = registerReceiver(null, iFilter);
                }
                if (batteryStatus != null) {
                    int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                    int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);

                    // Missing extras default to 0, so without the intent's data the text shows
                    // level 0 and not charging.
                    updateBattery(level, plugged);
                }
            }

            if (findViewById(R.id.note_main) != null) {
                ViewGroup parent = (ViewGroup) findViewById(R.id.note_main).getParent();
                if (parent != null) {
                    parent.removeView(findViewById(R.id.note_main));
                }
            }
            if (isNote) {

                if (findViewById(R.id.note_main) == null) {
                    LinearLayout.LayoutParams lpc3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lpc3.gravity = gravity;
                    lpc3.topMargin = dp(10);
                    TextView notText = new TextView(this);
                    notText.setId(R.id.note_main);
                    notText.setGravity(gravity);

                    notText.setTextSize(14);
                    notText.setTextColor(Color.parseColor(noteTextColor));
                    notText.setText(noteText);
                    widgetsLayout.addView(notText, lpc3);
                }
            }

            if (findViewById(R.id.home_main) != null) {
                ViewGroup parent = (ViewGroup) findViewById(R.id.home_main).getParent();
                if (parent != null) {
                    parent.removeView(findViewById(R.id.home_main));
                }
            }
            // The home button appears only for service launches, 24 dp square, centred 18 dp above
            // the bottom edge.
            if (fromService && homeButton) {
                homeImage = new ImageView(this);
                homeImage.setId(R.id.home_main);
                RelativeLayout.LayoutParams lph = new RelativeLayout.LayoutParams(dp(24), dp(24));
                lph.bottomMargin = dp(18);
                lph.addRule(RelativeLayout.CENTER_HORIZONTAL);
                lph.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                homeImage.setImageResource(R.drawable.aoe_home);
                rootLayout.addView(homeImage, lph);
                homeImage.bringToFront();
                homeImage.requestLayout();
                homeImage.setOnClickListener(new ClickListener(this, 0));
            }
        }

        // The request for the current notification (code 100077) is sent on every call while the
        // panel is enabled, partial refreshes included.
        if (isNoty) {

            /** Request the current notification */
            Bundle currentNotiBundle = new Bundle();
            currentNotiBundle.putString("getcurrent", "1");
            SettingsManager.getInstance(getApplicationContext()).setNliBundleChanged(100077, currentNotiBundle);
        }

        if (findViewById(R.id.fingerprint_icon) != null) {
            ViewGroup parent = (ViewGroup) findViewById(R.id.fingerprint_icon).getParent();
            if (parent != null) {
                parent.removeView(findViewById(R.id.fingerprint_icon));
            }
        }

        // The fingerprint icon is rebuilt on every call, so its tint follows accentColor after a
        // charge launch. Its bottom margin is fingerBottom * 10 dp, so the default 6 gives 60 dp.
        if (fingerprintIcon) {
            ImageView icon = new ImageView(getApplicationContext());
            icon.setId(R.id.fingerprint_icon);
            icon.setAdjustViewBounds(true);
            icon.setImageDrawable(getDrawable(R.drawable.fingerprint));
            int size = 60;
            RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(dp(size), dp(size));
            iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            iconParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            iconParams.setMargins(0, 0, 0, dp(fingerBottom * 10));
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The dark option tints it a fixed dark gray; otherwise it takes the accent colour.
            if (fingerprintIconDark) {
                icon.setColorFilter(Color.parseColor("#212121"), PorterDuff.Mode.SRC_ATOP);
            } else {
                icon.setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
            }

            icon.setClickable(true);
            icon.setFocusable(true);
            rootLayout.addView(icon, iconParams);
            icon.setOnTouchListener(new FingerprintTouchListener(0, this));
        }

        if (!partial) {

            if (findViewById(R.id.musicer_main) != null) {
                ViewGroup parent = (ViewGroup) findViewById(R.id.musicer_main).getParent();
                if (parent != null) {
                    parent.removeView(findViewById(R.id.musicer_main));
                }
            }
            if ((isMusicer && !musicerHeadset) || (isMusicer && musicerHeadset)) {

                // Three 48 dp controls: previous, a play/pause toggle and next. The toggle starts
                // checked when music is already playing.
                LinearLayout mainMusicLayout = new LinearLayout(this);
                mainMusicLayout.setId(R.id.musicer_main);
                mainMusicLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                mainMusicLayout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams ChildM = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                ChildM.gravity = gravity;
                ChildM.setMargins(0, dp(20), 0, 80);
                widgetsLayout.addView(mainMusicLayout, ChildM);

                LinearLayout.LayoutParams ChildM2 = new LinearLayout.LayoutParams(dp(48), dp(48));
                final ImageButton prevBut = new ImageButton(this);
                prevBut.setBackground(null);
                prevBut.setImageResource(R.drawable.musicer_prev);
                prevBut.setOnClickListener(new ClickListener(this, 1));

                mainMusicLayout.addView(prevBut, ChildM2);
                final ToggleButton playStopBut = new ToggleButton(this);
                playStopBut.setTextOn("");
                playStopBut.setTextOff("");
                playStopBut.setBackgroundResource(R.drawable.musicer_toggle);
                if (audioManager != null && audioManager.isMusicActive()) {
                    playStopBut.setChecked(true);
                } else {
                    playStopBut.setChecked(false);
                }

                playStopBut.setOnCheckedChangeListener(new ToggleCheckListener(2, this));
                mainMusicLayout.addView(playStopBut, ChildM2);

                final ImageButton nextBut = new ImageButton(this);
                nextBut.setBackground(null);
                nextBut.setImageResource(R.drawable.musicer_next);
                nextBut.setOnClickListener(new ClickListener(this, 2));
                mainMusicLayout.addView(nextBut, ChildM2);
            }

            if (widgetsDim != 100) {
                if (widgetsDim < 5)
                    widgetsDim = 5;
                int darken1 = Color.argb(255 * (100 - widgetsDim) / 100, 0, 0, 0);
            }
            // widgetsDim 60 gives alpha 0.6; the clamp above keeps it at least 0.05.
            widgetsLayout.setAlpha(widgetsDim / (float) 100);
            if (fingerprintIcon) {
                ImageView icon = (ImageView) findViewById(R.id.fingerprint_icon);
                if (icon != null) {
                    icon.setAlpha(widgetsDim / (float) 100);
                }
            }
        }

        // Orientation values 2 and 3 rotate the whole widgets column by 90 degrees; the default 1
        // leaves it upright.
        if (!partial && (orientation == 2 || orientation == 3)) {
            widgetsLayout.setRotation(90f);
        }

        // startEmojiRain returns early while a rain is running, so repeated refreshes do not start
        // a second one.
        if (isEmojiRain && rootLayout != null) {
            try {
                startEmojiRain(emojiName);
            } catch (Throwable ignored) {

            }
        }

        // The bringToFront order fixes the final stacking: widgets, then home button, then
        // fingerprint icon, with the edge overlay last and on top.
        widgetsLayout.bringToFront();
        widgetsLayout.requestLayout();
        if (rootLayout.findViewById(R.id.home_main) != null) {
            homeImage.bringToFront();
            homeImage.requestLayout();
        }
        if (rootLayout.findViewById(R.id.fingerprint_icon) != null) {
            ImageView icon = (ImageView) findViewById(R.id.fingerprint_icon);
            if (icon != null) {
                icon.bringToFront();
            }
            if (icon != null) {
                icon.requestLayout();
            }
        }
        if (foregroundView != null) {
            foregroundView.bringToFront();
            foregroundView.requestLayout();
        }

    }

    /**
     * Closes the screen after a gesture or tilt. It sends code 10003 and sets keptOn so onPause
     * does not treat the exit as a power-button press. It also holds powerWakeLock for 4 s during
     * the transition. With closeToGuard on and the device locked, it first clears all views and
     * asks the system to dismiss the keyguard, leaving the outcome to KeyguardCallback. Otherwise
     * it finishes at once.
     */
    public final void lockScreen() {
        if (finished) {
            return;
        }
        SettingsManager.getInstance(getApplicationContext()).setNliChanged(10003);
        keptOn = true;
        if (powerWakeLock != null) {
            powerWakeLock.acquire(4000);
        }
        if (closeToGuard) {
            final KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            if (keyguardManager != null) {
                if (keyguardManager.isDeviceLocked()) {
                    clearForeground();
                    keyguardManager.requestDismissKeyguard(this, new KeyguardCallback(this));
                } else {
                    afterPowerButton = false;
                    finishApp();
                }
            } else {
                afterPowerButton = false;
                finishApp();
            }
        } else {
            afterPowerButton = false;
            finishApp();
        }
    }

    /**
     * Converts dp to pixels and truncates the result: 25 dp at density 2.75 is 68.75, returned as
     * 68.
     */
    public final int dp(int size) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, getResources().getDisplayMetrics());
    }

    /**
     * Returns the icon under a bitmap with a count badge in its top-left corner. The number of
     * digits picks the shape, each iw/2 tall: 7 gives a circle of radius iw/4 centred at (iw/4,
     * iw/4), 42 gives a rounded box half the width, and 120 or more gives one the full width. Each
     * shape is an outer fill with an inner fill inset by a 1.5 dp stroke. Drawing errors are
     * swallowed and both layers are still returned.
     */
    public final LayerDrawable createBadgeDrawable(Drawable baseIcon, int oldcount, int iw, int ih) {
        int count = oldcount;
        Bitmap bitmap = null;

        try {

            // floor(log10(count)) + 1 is the digit count: 9 gives 1, 10 gives 2 and 100 gives 3.
            int no = (int) (Math.log10((double) count) + 1);

            bitmap = Bitmap.createBitmap(iw, ih, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            Paint paint = new Paint();
            paint.setAntiAlias(true);

            // The wrapped drawable is the base icon itself, drawn onto the bitmap with its
            // existing bounds before the badge.
            ScaleDrawable d2 = new ScaleDrawable(baseIcon, 0, (float) iw, (float) ih);
            d2.getDrawable().draw(canvas);

            String color = "#ffffff";
            String color2 = "#000000";
            // A backed panel uses a light gray ring around a darker gray fill; otherwise a white
            // ring around black.
            paint.setColor(Color.parseColor(notyBacked ? "#eeeeee" : color));
            int stroke = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, getResources().getDisplayMetrics());
            int xx = stroke * 2;

            if (no > 2) {
                canvas.drawRoundRect(0, 0, iw, iw / 2, dp(4), dp(4), paint);
                paint.setColor(Color.parseColor(notyBacked ? "#c5c5c5" : color2));
                canvas.drawRoundRect(stroke, stroke, iw - stroke, (iw / 2) - stroke, dp(4), dp(4), paint);
            } else if (no > 1) {
                canvas.drawRoundRect(0, 0, iw / 2 + stroke, iw / 2, dp(4), dp(4), paint);
                paint.setColor(Color.parseColor(notyBacked ? "#c5c5c5" : color2));
                canvas.drawRoundRect(stroke, stroke, iw / 2, (iw / 2) - stroke, dp(4), dp(4), paint);
            } else {
                canvas.drawCircle(iw / 4, iw / 4, iw / 4, paint);
                paint.setColor(Color.parseColor(notyBacked ? "#c5c5c5" : color2));
                canvas.drawCircle(iw / 4, iw / 4, (iw / 4) - stroke, paint);
                // Single digits start at x = iw/7; wider badges start two strokes in. With iw 88
                // the circle has radius 22, the text starts at x 12 and the text size is 29.
                xx = iw / 7;
            }
            // The baseline centres the text around iw/3 using the paint's ascent and descent, then
            // raises it by one stroke.
            paint.setTextSize(iw / 3);
            int yPos = (int) ((iw / 3) - (paint.descent() + paint.ascent()) / 2) - stroke;

            paint.setTextAlign(Paint.Align.LEFT);
            paint.setColor(Color.WHITE);

            canvas.drawText("" + count, xx, yPos, paint);
        } catch (Throwable ignored) {

        }
        Drawable[] layers = new Drawable[2];

        layers[0] = baseIcon;
        layers[1] = new BitmapDrawable(getResources(), bitmap);

        return new LayerDrawable(layers);
    }

    /**
     * The single exit point. It sends code 10002 and drops all pending handler work so no timeout
     * fires on a closing activity. It resets the overlay, sets finished, releases screenWakeLock
     * if held, and finishes without a transition animation.
     */
    public final void finishApp() {
        AppController app = AppController.instance;

        SettingsManager.getInstance(getApplicationContext()).setNliChanged(10002);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (foregroundView != null) {
            foregroundView.reset2();
        }
        finished = true;
        if (screenWakeLock != null && screenWakeLock.isHeld()) {
            screenWakeLock.release();
        }
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Applies per-package overrides on top of the global values for notification launches. Each
     * value is read first under the prefix and then under packageName, with the first result as
     * the default for the second. The accent comes from the package's "1" entry only when its
     * "_colornum" is not 4. Otherwise it stays the prefix "color1" value (default #42a5f5).
     */
    public final void loadEdgeSettings() {
        if (fromNoty) {
            isEdge = PrefKeys.booleanFor(new StringBuilder(), prefix, "isedge", settings,true);
            isEdge = PrefKeys.booleanFor(new StringBuilder(), packageName, "isedge", settings, isEdge);

            int y = PrefKeys.intFor(new StringBuilder(), packageName, "_colornum", settings, 4);
            int x = Color.parseColor(settings.getString(prefix + "color1", "#42a5f5"));
            if (y != 4) {
                x = PrefKeys.intFor(new StringBuilder(), packageName, "1", settings, x);
            }
            accentColor = x;

            isEmojiRain = PrefKeys.booleanFor(new StringBuilder(), prefix, "isEmojiRain", settings,false);
            isEmojiRain = PrefKeys.booleanFor(new StringBuilder(), packageName, "_isEmojiRain", settings, isEmojiRain);

            // The emoji name falls back from the package key to the global "emoji_name_new" value,
            // then to the current emojiName.
            String emojiName2 = settings.getString("emoji_name_new", emojiName);
            emojiName = PrefKeys.stringFor(new StringBuilder(), packageName, "emoji_name_new", settings, emojiName2);
        }

        if (fromNoty || fromCharge) {
            // Read for both notification and charge launches; scheduleReminder sends code 10003
            // instead of a delay when it is set.
            excludeFromReminder = PrefKeys.booleanFor(new StringBuilder(), packageName, "_excludeFromReminder", settings,false);
        }
    }

    /**
     * Reads the widget layout settings for the current prefix, then applies the charging rules,
     * the always-on fallback and the gravity mapping, and ends with loadEdgeSettings. It must run
     * after onResume has set settings, prefix and the launch flags, because fromCharge, alwaysOn
     * and fromNoty steer the rules.
     */
    public final void loadSettings() {
        orientation = PrefKeys.intFor(new StringBuilder(), prefix, "orientation", settings,1);
        accentColor = Color.parseColor(settings.getString(prefix + "color1", "#42a5f5"));
        clockType = PrefKeys.stringFor(new StringBuilder(), prefix, "ct", settings,"groovy_outline");
        clockSize = PrefKeys.intFor(new StringBuilder(), prefix, "newclocksize", settings,35);
        // The default is 32 dp in pixels for the current display density.
        notySize = settings.getInt(PrefKeys.keyFor(new StringBuilder(), prefix, "notysize"), dp(32));
        notyTextSize = PrefKeys.intFor(new StringBuilder(), prefix, "notyTextSize", settings,18);
        isClock = PrefKeys.booleanFor(new StringBuilder(), prefix, "isclock", settings,false);
        ballsCurrentNoty = PrefKeys.booleanFor(new StringBuilder(), prefix, "ballsCurrentNoty", settings,false);
        homeButton = PrefKeys.booleanFor(new StringBuilder(), prefix, "homeButton", settings,false);
        notyBadge = PrefKeys.booleanFor(new StringBuilder(), prefix, "NotyBadge", settings,true);
        notyBacked = PrefKeys.booleanFor(new StringBuilder(), prefix, "NotyBacked", settings,false);
        notyColored = PrefKeys.booleanFor(new StringBuilder(), prefix, "NotyColored", settings,false);
        notyHinted = PrefKeys.booleanFor(new StringBuilder(), prefix, "NotyHinted", settings,true);
        notyBordered = PrefKeys.booleanFor(new StringBuilder(), prefix, "NotyBordered", settings,true);
        musicerHeadset = PrefKeys.booleanFor(new StringBuilder(), prefix, "musicerHeadst", settings,false);
        isEmojiRain = PrefKeys.booleanFor(new StringBuilder(), prefix, "isEmojiRain", settings,false);
        // The note text defaults to the device model name.
        noteText = settings.getString(PrefKeys.keyFor(new StringBuilder(), prefix, "note_text"), Build.MODEL);
        noteTextColor = PrefKeys.stringFor(new StringBuilder(), prefix, "note_text_color", settings,"#ffffff");
        batteryColor = PrefKeys.stringFor(new StringBuilder(), prefix, "battary_level_color", settings,"#ffffff");
        gravity = PrefKeys.intFor(new StringBuilder(), prefix, "gravity", settings,0);
        gravityVertical = PrefKeys.intFor(new StringBuilder(), prefix, "gravity_ver", settings, 1);
        fingerBottom = PrefKeys.intFor(new StringBuilder(), prefix, "fingerBottom", settings,6);
        fingerprintIconDark = PrefKeys.booleanFor(new StringBuilder(), prefix, "fingericondark", settings,false);
        isGalaxy = PrefKeys.booleanFor(new StringBuilder(), prefix, "isgalaxy", settings,false);
        settings.getBoolean("should_rotateaod", false);
        backgroundImage = settings.getString("backgroundImage", "0");
        emojiName = PrefKeys.stringFor(new StringBuilder(), prefix, "emoji_name_new", settings,"\u2764\ufe0f");
        boolean widgetsOnlyCharging = PrefKeys.booleanFor(new StringBuilder(), prefix, "widgetsOnlyCharging", settings,false);
        reminderDelay = settings.getInt("reminderTime", 5) * 1000;
        settings.getInt("st_scaleTypeBack", 0);

        // With "widgetsOnlyCharging" on, a launch that is not a charge event hides every widget.
        if (widgetsOnlyCharging) {
            if (!fromCharge) {
                musicerInvisible = false;
                isMusicer = false;
                isNote = false;
                isNoty = false;
                isBattery = false;
                isClock = false;
            }
        }
        // The same option also hides every widget when the sticky battery intent reports USB, AC
        // or wireless power. EXTRA_PLUGGED defaults to -1 here, so an intent without it matches
        // none of them.
        if (widgetsOnlyCharging) {
            Intent batteryStatus;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                batteryStatus = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED), Context.RECEIVER_EXPORTED);
            } else {
                batteryStatus = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            }
            if (batteryStatus != null) {
                int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
                boolean acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;
                boolean wireless = chargePlug == BatteryManager.BATTERY_PLUGGED_WIRELESS;
                if (usbCharge || acCharge || wireless) {
                    musicerInvisible = false;
                    isMusicer = false;
                    isNote = false;
                    isNoty = false;
                    isBattery = false;
                    isClock = false;
                }
            }
        }

        // An always-on screen is never left empty: if clock, notifications, media and note are all
        // off, clock and notifications are switched on.
        if (alwaysOn && !isClock && !isNoty && !isMusicer && !isNote) {
            isClock = true;
            isNoty = true;
        }

        // Stored 0, 1 and 2 map to centre, left and right. gravity is re-read from settings on
        // every call, so the mapping is never applied twice.
        if (gravity == 0) {
            gravity = Gravity.CENTER_HORIZONTAL;
        } else if (gravity == 1) {
            gravity = Gravity.LEFT;
        } else if (gravity == 2) {
            gravity = Gravity.RIGHT;
        }
        loadEdgeSettings();
    }

    /**
     * Empties the screen. It resets and detaches the overlay, removes every child of rootLayout
     * (the widgets container included), clears the background and stops emoji rain. reshowWidgets
     * and refreshUi recreate the container afterwards.
     */
    public final void clearForeground() {
        if (foregroundView != null) {
            foregroundView.reset2();
            foregroundView.setVisibility(View.GONE);
            if (findViewById(R.id.foreground_main) != null) {
                ViewGroup parent = (ViewGroup) findViewById(R.id.foreground_main).getParent();
                if (parent != null) {
                    parent.removeView(findViewById(R.id.foreground_main));
                }
            }
        }
        if (rootLayout != null) {
            rootLayout.removeAllViews();
            rootLayout.setBackground(null);
        }
        if (emojiRain != null && rootLayout != null) {
            emojiRain.detach(rootLayout);
            emojiRain = null;
        }
        if (findViewById(R.id.lotti_main) != null) {
            ViewGroup parent = (ViewGroup) findViewById(R.id.lotti_main).getParent();
            if (parent != null) {
                parent.removeView(findViewById(R.id.lotti_main));
            }
        }
    }

    /**
     * Sends a media-next key press as a down and then an up event, and only while music is
     * playing.
     */
    public final void skipNext() {
        if (audioManager != null && audioManager.isMusicActive()) {
            KeyEvent touchDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT);
            audioManager.dispatchMediaKeyEvent(touchDown);
            KeyEvent touchUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT);
            audioManager.dispatchMediaKeyEvent(touchUp);
        }
    }

    /**
     * Same down/up pair for media-previous, again only while music is playing.
     */
    public final void skipPrevious() {
        if (audioManager != null && audioManager.isMusicActive()) {
            KeyEvent touchDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
            audioManager.dispatchMediaKeyEvent(touchDown);
            KeyEvent touchUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
            audioManager.dispatchMediaKeyEvent(touchUp);
        }
    }

    /**
     * Unlike the skip methods, it sends play/pause even when nothing is playing, so it can also
     * start playback.
     */
    public final void togglePlayPause() {

        if (audioManager != null) {
            KeyEvent touchDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
            audioManager.dispatchMediaKeyEvent(touchDown);
            KeyEvent touchUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
            audioManager.dispatchMediaKeyEvent(touchUp);
        }
    }

    public final void startEmojiRain(String emoji) {
        if (emojiRain != null && emojiRain.running)
            return;

        emojiRain = new EmojiRain();
        emojiRain.running = true;
        // All parameters are fixed. density = max(0.1, 0.099999994) = 0.1 and maxEmojis = max(1,
        // min(75, 100)) = 75. spawnFrequency = 75 / 10 = 7, and the interval is 2000 - 74 * 19 =
        // 594 ms, above the 60 ms floor. Emojis are 48 dp.
        float density = Math.max(0.1F, 0.099999994F);
        int maxEmojis = Math.max(1, Math.min(75, 100));
        int spawnFrequency = maxEmojis <= 10 ? 1 : maxEmojis / 10;
        long spawnInterval = 2000 - (maxEmojis - 1) * 19;
        if (spawnInterval < 60L) {
            spawnInterval = 60L;
        }
        emojiRain.start(this, rootLayout, emoji, dp(48), density, spawnFrequency, spawnInterval);
    }

    /**
     * With b false it forces full screen brightness and tints the overlay black at alpha 240 minus
     * the system brightness. With b true it removes the tint and returns brightness to the system
     * setting. It does nothing unless "isFullBrightness" is on for the prefix and the overlay
     * exists. onResume calls it with false last, after the overlay is built; onPause calls it with
     * true first.
     */
    public final void applyBrightness(final boolean b) {
        if (!PrefKeys.booleanFor(new StringBuilder(), prefix, "isFullBrightness", settings,false)) {
            return;
        }
        if (foregroundView == null) {
            return;
        }
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.windowAnimations = 0;
        if (!b) {
            int origBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
            // Worked numbers: system brightness 100 gives alpha 140. Brightness 250 gives -10,
            // which is replaced by 10.
            int newBrightness = 240 - origBrightness;
            if (newBrightness < 0)
                newBrightness = 10;
            if (newBrightness > 255)
                newBrightness = 240;
            int color = ColorUtils.setAlphaComponent(Color.BLACK, newBrightness);
            foregroundView.setBackgroundColor(color);
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        } else {
            foregroundView.setBackground(null);
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        }
        getWindow().setAttributes(lp);
    }

    /**
     * Hides the status, navigation and caption bars and the IME. Android 11 and later use
     * transient insets behaviour; older versions use the immersive-sticky system UI flags. It also
     * paints the decor black, keeps the screen on and disables window animations.
     */
    public final void applyWindowFlags() {
        final Window window = getWindow();
        if (window != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                InsetsControllerHelper.prepareWindow(window);
                WindowInsetsController controller = InsetsControllerHelper.getInsetsController(window);
                if (controller != null) {
                    InsetsControllerHelper.animateInsets(controller, InsetsControllerHelper.statusBarsType() | InsetsControllerHelper.navigationBarsType(), new LinearInterpolator(), new InsetsAnimationListener());
                    InsetsControllerHelper.setBehaviorTransient(controller);
                    InsetsControllerHelper.setAppearanceLight(controller);
                    InsetsControllerHelper.hideBars(controller, InsetsControllerHelper.statusBarsType() | InsetsControllerHelper.navigationBarsType() | InsetsControllerHelper.captionBarType() | InsetsControllerHelper.imeType());
                    InsetsControllerHelper.clearAppearance(controller);
                    if (window.getDecorView() != null) {
                        ViewCompat.setOnApplyWindowInsetsListener(window.getDecorView(), new InsetsListener(4));
                    }
                }
            } else {
                View decorView = window.getDecorView();
                if (decorView != null) {
                    decorView.setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LOW_PROFILE
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
            }

            View decorView = window.getDecorView();
            if (decorView != null) {
                decorView.setBackgroundColor(android.graphics.Color.BLACK);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                androidx.lifecycle.WindowBars.prepareNavigationBar(window);
                androidx.lifecycle.WindowBars.prepareStatusBar(window);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Before Android 12 the flags also show the window over the lock screen and turn
                // the screen on; from Android 12 those two are not added here.
                window.addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            }
            WindowManager.LayoutParams attrs = window.getAttributes();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowParamsCompat.applyApi30(attrs);
            }
            attrs.windowAnimations = 0;
            window.setAttributes(attrs);
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int acc) {
    }

    /**
     * Prepares the window, reads the launch intent into flags, creates the wake locks for service
     * launches, picks the preference prefix and checks for the lock accessibility service.
     * Settings and views load later in onResume, so most fields are still unset when onCreate
     * returns.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        WindowUtils.setupWindow(getWindow());

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        if (Build.VERSION.SDK_INT >= 27) {
            NotificationAccessHelper.enable(this);
            NotificationAccessHelper.enableListener(this);
        } else {
            Window window = getWindow();
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            }
        }
        // Zero transitions, here and in finishApp, make the screen appear and disappear without
        // animation.
        overridePendingTransition(0, 0);

        setContentView(R.layout.ma);
        rootLayout = findViewById(R.id.container);

        ViewCompat.setOnApplyWindowInsetsListener(rootLayout, new InsetsListener(3));

        afterPowerButton = false;
        fromService = false;

        isKill = false;
        isReminder = false;
        fromNoty = false;
        fromCharge = false;
        connected = false;
        hasPackage = false;
        hasTitle = false;
        // Extras are read as presence flags with hasExtra; only "pkg" and "title" carry values.
        // Text fields start as the literal "null" or "" so later string comparisons never see a
        // null.
        packageName = "null";
        notyKeyExtra = "null";
        notyPackage = "null";
        notyKey = "null";
        notyTitle = "";
        fromService = getIntent().hasExtra("fromService");
        isKill = getIntent().hasExtra("kill");
        isReminder = getIntent().hasExtra("reminder");
        fromNoty = getIntent().hasExtra("fromNoty");
        hasTitle = getIntent().hasExtra("title");
        hasPackage = getIntent().hasExtra("pkg");
        if (hasPackage) {
            packageName = getIntent().getStringExtra("pkg");
        }
        hasTitle = getIntent().hasExtra("title");
        if (hasTitle) {
            notyTitle = getIntent().getStringExtra("title");
        }
        fromCharge = getIntent().hasExtra("fromCharge");
        connected = getIntent().hasExtra("connected");
        quickPreview = getIntent().hasExtra("quickPreview");
        preview = getIntent().hasExtra("preview");
        applyWindowFlags();

        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        if (fromService) {
            if (pm != null) {
                // Both locks are not reference counted, so one release undoes any number of
                // acquires. The timed 4 s acquire lets the lock lapse on its own if no pause
                // comes.
                screenWakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK, "aoee:aoe");
                screenWakeLock.setReferenceCounted(false);
                powerWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "aoee:aoe2");
                powerWakeLock.setReferenceCounted(false);
            }
        }
        if (fromService) {
            if (screenWakeLock != null && !screenWakeLock.isHeld()) {
                screenWakeLock.acquire(4000);
            }
        }

        if (quickPreview) {
            // Quick previews read the "st_" copies of every prefixed setting.
            prefix = "st_";
        } else {
            prefix = "";
        }

        keptOn = false;
        wasShown = false;
        windowFocused = false;
        sensorsRegistered = false;
        leavingForPowerOff = false;
        finished = false;
        secondReceiverRegistered = false;
        firstReceiverRegistered = false;
        widgetsLayout = findViewById(R.id.widgets);
        gestureHelper = new CallbackHolder(getApplicationContext(), this);
        ((GestureDetector) gestureHelper.detector).setOnDoubleTapListener(this);
        // Screen size in pixels is stored for the fling thresholds and the clock size percentage.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenH = metrics.heightPixels;
        int screenW = metrics.widthPixels;
        screenHeight = screenH;
        screenWidth = screenW;
        ignoreTouch = true;

        actionFilter = new IntentFilter();
        actionFilter.addAction("com.zenravia.aoe.CLOSE_APP");
        actionFilter.addAction("com.zenravia.aoe.CLOSE_APP_FINGERPRINT");
        actionFilter.addAction("com.zenravia.aoe.CLOSE_APP_TAG");
        actionFilter.addAction("com.zenravia.aoe.REMINDER_POSTED");

        final String service = Settings.Secure.getString(this.getApplicationContext()
                .getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        boolean accessibilityEnabled = false;
        // The service counts only when its id appears in the enabled accessibility list and a
        // running service with class com.zenravia.aoe.lock.as is also found.
        boolean serviceValueContains = service != null && service.contains(".lock.as");
        if (serviceValueContains) {
            ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
            for (ActivityManager.RunningServiceInfo info : services) {
                if ("com.zenravia.aoe.lock.as".equals(info.service.getClassName())) {
                    accessibilityEnabled = true;
                    break;
                }
            }
        }

        boolean serviceRunning = accessibilityEnabled;
        if (Build.VERSION.SDK_INT >= 28 && serviceRunning) {
            lockServiceRunning = true;
        }
        canWriteSettings = Settings.System.canWrite(this.getApplicationContext());

        if (!lockServiceRunning) {
            Settings.System.getInt(this.getApplicationContext().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1);
        }

        Settings.System.getInt(this.getApplicationContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
        Settings.System.getInt(this.getApplicationContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

    }

    /**
     * Returns true whether or not double-tap closing is on, so the event is always consumed.
     */
    @Override
    public final boolean onDoubleTap(MotionEvent motionEvent2) {
        if (doubleTapToClose) {
            lockScreen();
            return true;
        }
        return true;
    }

    @Override
    public final boolean onDoubleTapEvent(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public final boolean onDown(MotionEvent motionEvent) {
        return true;
    }

    /**
     * A swipe counts only when its longer axis exceeds half the screen width (horizontal) or a
     * quarter of the screen height (vertical), at more than 25 px/s on that axis. With invisible
     * media controls, a right swipe skips to the next track, left to the previous one, and down
     * toggles play/pause. An upward swipe closes the screen when slideToClose is on. On a 1080 px
     * wide screen a 600 px swipe qualifies and 500 px does not.
     */
    @Override
    public final boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        try {
            float diffY = event2.getY() - event1.getY();
            float diffX = event2.getX() - event1.getX();
            if (Math.abs(diffX) > Math.abs(diffY)) {
                if (Math.abs(diffX) > screenWidth / 2 && Math.abs(velocityX) > 25) {
                    if (diffX > 0) {
                        if (musicerInvisible) {
                            skipNext();
                        }
                    } else {
                        if (musicerInvisible) {
                            skipPrevious();
                        }
                    }
                    return true;
                }
            } else if (Math.abs(diffY) > screenHeight / 4 && Math.abs(velocityY) > 25) {
                if (diffY > 0) {
                    if (musicerInvisible) {
                        togglePlayPause();
                    }
                } else if (slideToClose) {
                    lockScreen();
                }
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Back, home and menu are swallowed for service launches, so they cannot dismiss the screen.
     * Volume-down closes it, sending code 10005, once touch is enabled and no music is playing. In
     * every other case the key goes on to default handling.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_MENU:
                if (fromService) {
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (fromService && !ignoreTouch) {
                    if (audioManager == null) {
                        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    }
                    if (audioManager != null && !audioManager.isMusicActive()) {
                        SettingsManager.getInstance(getApplicationContext()).setNliChanged(10005);
                        // Cleared so the onPause that follows does not take the power-button path.
                        leavingForPowerOff = false;
                        finishApp();
                    }
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Closes on a long press only when the option is on; the press is not otherwise handled.
     */
    @Override
    public final void onLongPress(MotionEvent motionEvent2) {
        if (longTapToClose) {
            lockScreen();
        }
    }

    /**
     * Replaces the stored intent and re-parses every launch flag as onCreate does, and also reads
     * the notification "key" extra when "pkg" is present. The wake-lock check at the top still
     * sees fromService from the previous launch. Views are not rebuilt here; the onResume that
     * follows does that.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (fromService) {
            if (screenWakeLock != null && !screenWakeLock.isHeld()) {
                screenWakeLock.acquire(4000);
            }
        }

        afterPowerButton = false;
        fromService = false;
        isKill = false;
        isReminder = false;
        fromNoty = false;
        fromCharge = false;
        connected = false;
        hasPackage = false;
        hasTitle = false;
        packageName = "null";
        notyKeyExtra = "null";
        notyPackage = "null";
        notyKey = "null";
        notyTitle = "";
        fromService = getIntent().hasExtra("fromService");
        isKill = getIntent().hasExtra("kill");
        isReminder = getIntent().hasExtra("reminder");
        fromNoty = getIntent().hasExtra("fromNoty");
        hasTitle = getIntent().hasExtra("title");
        hasPackage = getIntent().hasExtra("pkg");
        if (hasPackage) {
            packageName = getIntent().getStringExtra("pkg");
        }
        if (getIntent().hasExtra("pkg")) {
            notyKeyExtra = getIntent().getStringExtra("key");
        }
        hasTitle = getIntent().hasExtra("title");
        if (hasTitle) {
            notyTitle = getIntent().getStringExtra("title");
        }
        fromCharge = getIntent().hasExtra("fromCharge");
        connected = getIntent().hasExtra("connected");
        quickPreview = getIntent().hasExtra("quickPreview");
        preview = getIntent().hasExtra("preview");
        if (quickPreview) {
            prefix = "st_";
        } else {
            prefix = "";
        }

    }

    /**
     * Undoes what onResume set up and decides whether this pause ends the show. Brightness is
     * restored, message 1 and the screen wake lock are dropped, and the preference listener is
     * removed. If the screen has not been marked as shown, sensors, emoji rain, handler messages
     * and both receivers are torn down and the activity is closed. Otherwise only powerWakeLock is
     * released.
     */
    @Override
    public final void onPause() {
        AppController app = AppController.instance;

        applyBrightness(true);
        if (handler != null) {
            handler.removeMessages(1);
        }
        if (screenWakeLock != null && screenWakeLock.isHeld()) {
            screenWakeLock.release();
        }

        if (rootLayout != null) {
            rootLayout.removeCallbacks(null);
        }
        if (homeImage != null) {
            homeImage.removeCallbacks(null);
        }
        ImageView icon = (ImageView) findViewById(R.id.fingerprint_icon);
        if (icon != null) {
            icon.removeCallbacks(null);
        }
        super.onPause();
        // Code 10002 is sent only when the window had gained focus during this show.
        if (!wasShown && windowFocused && sensorsRegistered) {
            SettingsManager.getInstance(getApplicationContext()).setNliChanged(10002);
            sensorsRegistered = false;
        }

        // Same preference file that onResume registers on, so no preference messages arrive while
        // paused.
        getApplicationContext().getSharedPreferences("settingsPref", Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);

        if (!wasShown) {
            if (windowFocused) {
                if (emojiRain != null && rootLayout != null) {
                    emojiRain.detach(rootLayout);
                    emojiRain = null;
                }
            }
            if (sensorManager != null && sensorListening) {
                sensorManager.unregisterListener(this);
            }
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            try {
                // Each receiver is unregistered only if its flag says it is registered, and the
                // flag is cleared, so the next resume registers it again.
                if (firstReceiverRegistered) {
                    unregisterReceiver(screenStateReceiver);
                    firstReceiverRegistered = false;
                }
                if (secondReceiverRegistered) {
                    unregisterReceiver(powerStateReceiver);
                    secondReceiverRegistered = false;
                }
            } catch (Exception ignored) {
            }
        } else if (powerWakeLock != null && powerWakeLock.isHeld()) {
            powerWakeLock.release();
        }

        if (!wasShown) {
            // && binds tighter than ||, so this reads (leavingForPowerOff && powerButton) ||
            // !windowFocused || !fromService. Inside it, only a focused service launch that is
            // still leaving and was not closed by lockScreen is handled as a power-button press.
            // The else branch finishes a focused service launch otherwise, for example when
            // powerButton is off.
            if (leavingForPowerOff && powerButton || !windowFocused || !fromService) {
                // Screen was turned off with the power button while shown by the service
                if (fromService && windowFocused && leavingForPowerOff && !keptOn) {
                    wasShown = false;
                    windowFocused = false;
                    keptOn = false;
                    // The power-button path clears the views, sends code 10003 with
                    // afterPowerButton true, holds powerWakeLock for 2 s, marks the show complete
                    // and finishes.
                    afterPowerButton = true;
                    if (rootLayout != null) {
                        rootLayout.removeAllViews();
                    }

                    Bundle bun = new Bundle();
                    bun.putBoolean("afterPowerButton", afterPowerButton);
                    SettingsManager.getInstance(getApplicationContext()).setNliBundleChanged(10003, bun);

                    if (powerWakeLock != null) {
                        powerWakeLock.acquire(2000);
                    }
                    if (afterPowerButton) {
                        wasShown = true;
                        try {
                            finishApp();
                        } catch (Exception ignored) {
                        }
                    }
                }
            } else if (!finished) {
                try {
                    finishApp();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * If afterPowerButton is still set, onResume skipped the rebuild, so the activity finishes
     * right after resuming.
     */
    @Override
    public final void onPostResume() {
        super.onPostResume();
        if (afterPowerButton) {
            afterPowerButton = false;
            wasShown = true;
            try {
                finishApp();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Returning false keeps the options menu from showing.
     */
    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }

    /**
     * Central setup for each show. It re-reads settings and the comma-separated lists, resolves
     * notyPackage and custom users, and computes screenTimeout and alwaysOn from the run modes. It
     * then schedules the reminder and timeout messages, decides whether the window takes touches,
     * and registers the sensors. Unless afterPowerButton is set, it reloads the widget flags,
     * re-registers the receivers, calls loadSettings and refreshUi(false), and enables touch.
     */
    @Override
    public final void onResume() {
        super.onResume();
        getApplicationContext().getSharedPreferences("settingsPref", Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this);

        AppController app = AppController.instance;

        if (handler != null) {
            handler.sendMessageDelayed(handler.obtainMessage(1), 2000);
        }
        settings = PrefsProvider.get(getApplicationContext());
        // The default "dumy09," gives the one-element array ["dumy09"], because split drops the
        // trailing empty item.
        customUsers = settings.getString("customUsers_string", "dumy09,").split(",");
        String[] apps = settings.getString("enabledApps_string", "dumy09,").split(",");
        HashSet enabledApps = new HashSet<String>(Arrays.asList(apps));
        String[] apps2 = settings.getString("blockedUsers_string", "dumy09,").split(",");
        blockedUsers = new HashSet<String>(Arrays.asList(apps2));
        if (fromNoty) {
            notyPackage = packageName;
            notyKey = notyKeyExtra;

            // The title is lower-cased in place and matched by substring against each lower-cased
            // custom user; the first hit replaces packageName with that entry as stored. For
            // example, title "Team news" and entry "Team" make packageName "Team". Per-package
            // settings are then read under "Team", while notyPackage keeps the real package.
            if (hasTitle) {
                if(notyTitle != null) {
                    notyTitle = notyTitle.toLowerCase();
                    for (int i = 0; i < customUsers.length; i++) {
                        String accountsKey = customUsers[i].toLowerCase();
                        if (notyTitle.contains(accountsKey)) {
                            packageName = customUsers[i];
                            break;
                        }
                    }
                }
            }
        } else {
            if (hasPackage) {
                notyPackage = packageName;
                notyKey = notyKeyExtra;
            }
            fromNoty = false;
        }

        // Charge launches also record package and key; any other launch clears "connected" so the
        // accent colour override is skipped.
        if (fromCharge) {
            fromCharge = true;
            notyPackage = packageName;
            notyKey = notyKeyExtra;
        } else {
            fromCharge = false;
            connected = false;
        }

        settings.getBoolean("p_new", false);

        KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (myKM != null) {
            myKM.isKeyguardLocked();
        }

        isEdge = PrefKeys.booleanFor(new StringBuilder(), prefix, "isedge", settings,true);
        String[] run_strings = settings.getString("run_string", "manually,notifications,").split(",");
        runModes = new HashSet<String>(Arrays.asList(run_strings));
        isNoty = PrefKeys.booleanFor(new StringBuilder(), prefix, "isnoty", settings,false);
        isBattery = PrefKeys.booleanFor(new StringBuilder(), prefix, "isbattery", settings,false);
        settings.getBoolean(prefix + "dim", false);
        settings.getBoolean(prefix + "autodim", false);
        slideToClose = PrefKeys.booleanFor(new StringBuilder(), prefix, "slidetoclose", settings,true);
        settings.getBoolean(prefix + "fingerprint_fix", false);
        doubleTapToClose = PrefKeys.booleanFor(new StringBuilder(), prefix, "doubletoclose", settings,true);
        longTapToClose = PrefKeys.booleanFor(new StringBuilder(), prefix, "longtaptoclose", settings,true);
        notyClick = PrefKeys.booleanFor(new StringBuilder(), prefix, "NotyClick", settings, true);
        settings.getBoolean(prefix + "isFullBrightness", false);
        settings.getInt(prefix + "dimsize", 50);
        pickupSize = PrefKeys.intFor(new StringBuilder(), prefix, "pickupsize", settings, 30);
        batteryPercent = PrefKeys.booleanFor(new StringBuilder(), prefix, "isbatteryPercnt", settings, true);
        batteryIcon = PrefKeys.booleanFor(new StringBuilder(), prefix, "isbatteryIcon", settings,true);
        musicerInvisible = PrefKeys.booleanFor(new StringBuilder(), prefix, "isMusicerInvisible", settings,false);
        isMusicer = PrefKeys.booleanFor(new StringBuilder(), prefix, "isMusicer", settings,false);
        closeToGuard = settings.getBoolean("closeToGuard", false);

        isNote = PrefKeys.booleanFor(new StringBuilder(), prefix, "isnote", settings,false);
        powerButton = PrefKeys.booleanFor(new StringBuilder(), prefix, "powerBotton", settings,true);
        widgetsTime = PrefKeys.intFor(new StringBuilder(), prefix, "widgetsTime", settings,20);
        widgetsTimeout = PrefKeys.intFor(new StringBuilder(), prefix, "widgetsTimeout", settings,0);
        widgetsDim = PrefKeys.intFor(new StringBuilder(), prefix, "widgetsDim", settings,100);

        newBackgroundDim = settings.getInt("newbackgroundDim", 0);
        batterySize = PrefKeys.intFor(new StringBuilder(), prefix, "batterySize", settings,14);
        // "23:00" becomes the integer 2300 by dropping the colon, so times compare as HHMM
        // numbers.
        sleepStart = Integer.valueOf(settings.getString("sleep_start", "23:00").replace(":", ""));
        sleepEnd = Integer.valueOf(settings.getString("sleep_end", "10:00").replace(":", ""));
        fingerprintIcon = PrefKeys.booleanFor(new StringBuilder(), prefix, "fingerprinticon", settings,false);
        isClock = PrefKeys.booleanFor(new StringBuilder(), prefix, "isclock", settings,false);
        isSleep = settings.getBoolean("issleep", false);
        defaultTime = settings.getInt("default_time", 8);

        boolean pickup;
        boolean pocket;
        boolean widgetsOnlyCharging = PrefKeys.booleanFor(new StringBuilder(), prefix, "widgetsOnlyCharging", settings,false);
        pickup = PrefKeys.booleanFor(new StringBuilder(), prefix, "pickup", settings,false);
        pocket = PrefKeys.booleanFor(new StringBuilder(), prefix, "pocket", settings,false);

        // When the device is on power, this option hides every widget and also turns off pickup
        // and pocket sensing. The widget part is applied again after the reload below and in
        // loadSettings.
        if (widgetsOnlyCharging) {
            Intent batteryStatus;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                batteryStatus = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED), Context.RECEIVER_EXPORTED);
            } else {
                batteryStatus = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            }
            if (batteryStatus != null) {
                int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
                boolean acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;
                boolean wireless = chargePlug == BatteryManager.BATTERY_PLUGGED_WIRELESS;
                if (usbCharge || acCharge || wireless) {
                    musicerInvisible = false;
                    isMusicer = false;
                    isNote = false;
                    isNoty = false;
                    isBattery = false;
                    isClock = false;
                    pickup = false;
                    pocket = false;
                }
            }
        }

        sensorListening = false;
        if (pocket || pickup) {
            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        }
        if (sensorManager != null) {
            if (pocket) {
                // "pocket" uses the proximity sensor and "pickup" the accelerometer, which is
                // stored in lightSensor.
                proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            }
            if (pickup) {
                lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            }
        }

        screenTimeout = 0;

        // A kill launch from a notification uses the per-package "_time" seconds below 599 (8
        // gives 8000 ms) or the reminder lighting time. Other kill launches use 20000 ms.
        if (isKill) {
            if (fromNoty) {
                int appTime = settings.getInt(PrefKeys.keyFor(new StringBuilder(), packageName, "_time"), defaultTime);
                if (appTime < 599)
                    screenTimeout = appTime * 1000;
                if (isReminder)
                    screenTimeout = settings.getInt("reminderLightingTime", 5) * 1000;
            } else {
                screenTimeout = 20000;
            }
        }
        // "aminute" then overrides this for plain service launches with "aminuteTime" minutes; the
        // default 1 gives 60000 ms.
        if (runModes.contains("aminute") && fromService && !fromNoty) {
            screenTimeout = settings.getInt("aminuteTime", 1);
            screenTimeout = 60000 * screenTimeout;
        }
        alwaysOn = false;
        if (runModes.contains("always") || runModes.contains("aminute") || runModes.contains("mixednoty")) {
            if (fromService && !fromNoty) {
                alwaysOn = true;
                // Always-on launches keep the screen on through the window flag, not a wake lock.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
        // A charge launch with "runChargeFull" on uses "runChargeFullTime" minutes (3 gives 180000
        // ms), or the reminder lighting time for reminders.
        if (runModes.contains("charge")) {
            if (fromCharge) {
                boolean chargeFull = settings.getBoolean("runChargeFull", true);
                if (chargeFull) {
                    int timeCharge = settings.getInt("runChargeFullTime", 1);
                    if (isReminder) {
                        screenTimeout = settings.getInt("reminderLightingTime", 5) * 1000;
                    } else {
                        screenTimeout = timeCharge * 60000;
                    }
                }
            }
        }

        if (fromService && !fromNoty) {
            SettingsManager.getInstance(getApplicationContext()).setNliChanged(10008);
        }
        if (isMusicer || musicerInvisible) {
            if (audioManager == null) {
                audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            }
        }
        // Runs before loadSettings, so excludeFromReminder still holds the value from the last
        // load.
        scheduleReminder(screenTimeout);
        if (getWindow() != null) {
            // With every way to interact switched off, a service launch lets all touches pass
            // through the window.
            if (fromService && !notyClick && !slideToClose && !doubleTapToClose && !longTapToClose && !homeButton && !fingerprintIcon) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        }
        // In "always" mode the timeout goes to message 4 instead of 2. Always-on launches without
        // a timeout post message 4 after 2 s.
        if (screenTimeout != 0 && !runModes.contains("always")) {

            handler.removeMessages(2);
            if (lockServiceRunning) {
                handler.removeMessages(2);
                handler.sendMessageDelayed(handler.obtainMessage(2), screenTimeout);
            } else {
                handler.sendMessageDelayed(handler.obtainMessage(2), screenTimeout);
            }
        } else if (screenTimeout != 0 && runModes.contains("always")) {
            handler.removeMessages(4);
            handler.sendMessageDelayed(handler.obtainMessage(4), screenTimeout);
        } else if (alwaysOn) {
            handler.removeMessages(4);
            handler.sendMessageDelayed(handler.obtainMessage(4), 2000);
        }

        // Code 10001 carries the computed timeout under "tempScreenTimeout".
        Bundle bundle = new Bundle();
        bundle.putInt("tempScreenTimeout", screenTimeout);
        SettingsManager.getInstance(getApplicationContext()).setNliBundleChanged(10001, bundle);
        // Set even when no sensor exists; onPause uses it only to decide whether to send code
        // 10002.
        sensorsRegistered = true;
        try {
            if (sensorManager != null) {
                if (proximitySensor != null) {
                    sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
                    sensorListening = true;
                }
                if (lightSensor != null) {
                    sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
                    sensorListening = true;
                }
            }
        } catch (Exception ignored) {
        }
        if (!afterPowerButton) {

            customUsers = settings.getString("customUsers_string", "dumy09,").split(",");
            String[] apps3 = settings.getString("enabledApps_string", "dumy09,").split(",");
            HashSet enabledApps2 = new HashSet<String>(Arrays.asList(apps3));
            String[] blockedStrings = settings.getString("blockedUsers_string", "dumy09,").split(",");
            blockedUsers = new HashSet<String>(Arrays.asList(blockedStrings));
            String[] runStrings = settings.getString("run_string", "manually,notifications,").split(",");
            runModes = new HashSet<String>(Arrays.asList(runStrings));
            isNoty = PrefKeys.booleanFor(new StringBuilder(), prefix, "isnoty", settings,false);
            isBattery = PrefKeys.booleanFor(new StringBuilder(), prefix, "isbattery", settings,false);
            isMusicer = PrefKeys.booleanFor(new StringBuilder(), prefix, "isMusicer", settings,false);
            isNote = PrefKeys.booleanFor(new StringBuilder(), prefix, "isnote", settings,false);
            widgetsTimeout = PrefKeys.intFor(new StringBuilder(), prefix, "widgetsTimeout", settings,0);
            isClock = PrefKeys.booleanFor(new StringBuilder(), prefix, "isclock", settings,false);
            isSleep = settings.getBoolean("issleep", false);
            if (PrefKeys.booleanFor(new StringBuilder(), prefix, "widgetsOnlyCharging", settings,false)) {
                Intent batteryStatus;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    batteryStatus = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED), Context.RECEIVER_EXPORTED);
                } else {
                    batteryStatus = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                }
                if (batteryStatus != null) {
                    int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                    boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
                    boolean acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;
                    boolean wireless = chargePlug == BatteryManager.BATTERY_PLUGGED_WIRELESS;
                    if (usbCharge || acCharge || wireless) {
                        musicerInvisible = false;
                        isMusicer = false;
                        isNote = false;
                        isNoty = false;
                        isBattery = false;
                        isClock = false;
                    }
                }
            }

            // Must be true before the views go up, so a pause that no close path has cleared is
            // read as the power button.
            leavingForPowerOff = true;
            loadSettings();

            if (isBattery) {
                batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            }
            screenFilter = new IntentFilter();
            // Precedence gives (any widget on && widgetsTime != 0) || isSleep || widgetsTimeout !=
            // 0. When this is false the filter stays empty, but the receiver is still registered
            // below.
            if ((isClock || isNoty || isBattery || isNote || isMusicer) && widgetsTime != 0 || isSleep || widgetsTimeout != 0) {
                screenFilter.addAction(Intent.ACTION_TIME_TICK);
            }

            // Each receiver is unregistered before registering again, so repeated resumes do not
            // pile up registrations. The flag is set even if registration threw.
            if (secondReceiverRegistered) {
                try {
                    unregisterReceiver(powerStateReceiver);
                } catch (Exception ignored) {
                }
                secondReceiverRegistered = false;
            }
            StateReceiver powerStateReceiver = this.powerStateReceiver;
            if (powerStateReceiver != null && isBattery) {
                if (!secondReceiverRegistered) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            registerReceiver(powerStateReceiver, batteryFilter, Context.RECEIVER_EXPORTED);
                        } else {
                            registerReceiver(powerStateReceiver, batteryFilter);
                        }
                    } catch (Exception ignored) {
                    }
                    secondReceiverRegistered = true;
                }
            } else {
                secondReceiverRegistered = false;
            }
            if (firstReceiverRegistered) {
                try {
                    unregisterReceiver(screenStateReceiver);
                } catch (Exception ignored) {
                }
                firstReceiverRegistered = false;
            }
            if (!firstReceiverRegistered) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        registerReceiver(screenStateReceiver, screenFilter, Context.RECEIVER_EXPORTED);
                    } else {
                        registerReceiver(screenStateReceiver, screenFilter);
                    }
                } catch (Exception ignored) {
                }
                firstReceiverRegistered = true;
            }

            refreshUi(false);

            // Touch gestures and volume-down closing become active only after the widgets exist.
            ignoreTouch = false;
        }
        applyBrightness(false);
    }

    @Override
    public final boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
        return false;
    }

    /**
     * The accelerometer drives pickup-to-close: the reading is scaled to unit length and the angle
     * between the device's z axis and gravity is taken, 0 degrees face up, 180 face down and 90
     * upright. The proximity sensor drives pocket detection: a near reading clears the screen and
     * closes it, and a later far reading rebuilds the widgets.
     */
    @Override
    public final void onSensorChanged(SensorEvent event) {

        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            gravityBuffer = event.values.clone();
            final double vSize = Math.sqrt(gravityBuffer[2] * gravityBuffer[2] + (gravityBuffer[1] * gravityBuffer[1] + gravityBuffer[0] * gravityBuffer[0]));

            gravityBuffer[0] = gravityBuffer[0] / (float) vSize;
            gravityBuffer[1] = gravityBuffer[1] / (float) vSize;
            gravityBuffer[2] = gravityBuffer[2] / (float) vSize;
            int angle = (int) Math.round(Math.toDegrees(Math.acos(gravityBuffer[2])));
            // Remember when the device lies flat, then close once it is tilted up
            if (angle < 2 || angle > 178) {
                // On the first flat reading the value moves from 1000 to 0 and then straight to 1
                // in the same call, which arms the close.
                if (lastTiltValue != 1.0f) {
                    if (lastTiltValue == 1000.0f) {
                        lastTiltValue = 0.0f;
                    }
                    if (lastTiltValue == 0.0f) {
                        lastTiltValue = 1.0f;
                    }
                    return;
                }
            }
            // With pickupSize 30, angles from 31 to 149 count as lifted. If armed (1), it disarms
            // to 0 and calls lockScreen. A first lifted reading (1000) only moves to 0, so the
            // device must lie flat before lifting it closes the screen.
            if (angle > pickupSize && angle < 180 - pickupSize) {
                if (lastTiltValue != 0.0f) {
                    if (lastTiltValue == 1000.0f) {
                        lastTiltValue = 0.0f;
                    }
                    if (lastTiltValue == 1.0f) {
                        lastTiltValue = 0.0f;
                        lockScreen();
                    }
                }
            }
        } else if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {

            if (event.values[0] != lastProximityValue) {
                // Readings of 4 or less count as near. The screen is cleared, and either the lock
                // service gets code 10004 or the activity finishes. leavingForPowerOff is cleared
                // so onPause does not treat this as the power button.
                if (event.values[0] <= 4) {
                    clearForeground();
                    leavingForPowerOff = false;
                    if (lockServiceRunning) {
                        SettingsManager.getInstance(getApplicationContext()).setLasChanged(10004);
                    } else {
                        finishApp();
                    }
                    ignoreTouch = true;
                } else {
                    if (ignoreTouch) {
                        ignoreTouch = false;
                        reshowWidgets();
                    }
                }
                // Stored only on change, so repeated identical readings are ignored.
                lastProximityValue = event.values[0];
            }
        }
    }

    /**
     * Turns writes to the shared "settingsPref" file into handler messages. A change to
     * "MA_CHANGED" sends an empty message whose what is the stored int (default 1003). A change to
     * "MA_BUNDLE_CHANGED" parses "MA_BUNDLE_CHANGED_DATA" as JSON according to
     * "MA_BUNDLE_CHANGED_KEY" and sends its fields as the message Bundle. Invalid JSON drops the
     * message.
     */
    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("MA_CHANGED")) {
            handler.sendEmptyMessage(sharedPreferences.getInt("MA_CHANGED_KEY", 1003));
        } else if (key.equals("MA_BUNDLE_CHANGED")) {
            Message msg = handler.obtainMessage(sharedPreferences.getInt("MA_BUNDLE_CHANGED_KEY", 10001));
            String jsonString = sharedPreferences.getString("MA_BUNDLE_CHANGED_DATA", null);
            if (jsonString != null) {
                try {
                    Bundle bundle = new Bundle();
                    // Code 10001 is an object with pack, key and an optional title; a "mixer"
                    // field of any value becomes the string "true".
                    if (sharedPreferences.getInt("MA_BUNDLE_CHANGED_KEY", 10001) == 10001) {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        bundle.putString("pack", jsonObject.optString("pack"));
                        bundle.putString("key", jsonObject.optString("key"));
                        if (jsonObject.has("title")) {
                            bundle.putString("title", jsonObject.optString("title"));
                        }
                        if (jsonObject.has("mixer"))
                            bundle.putString("mixer", "true");
                    } else if (sharedPreferences.getInt("MA_BUNDLE_CHANGED_KEY", 10001) == 10002) {
                        // Code 10002 is a JSON array: ["a.b","c.d"] becomes a "currentPacks" list
                        // of two strings.
                        ArrayList<String> leftno = new ArrayList<>();
                        JSONArray jsonArr = new JSONArray(jsonString);
                        for (int i = 0; i < jsonArr.length(); i++) {
                            leftno.add(jsonArr.getString(i));
                        }
                        bundle.putStringArrayList("currentPacks", leftno);
                    } else if (sharedPreferences.getInt("MA_BUNDLE_CHANGED_KEY", 10001) == 10004) {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        bundle.putString("pack", jsonObject.optString("pack"));
                        bundle.putString("key", jsonObject.optString("key"));
                    } else if (sharedPreferences.getInt("MA_BUNDLE_CHANGED_KEY", 10001) == 10009) {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        bundle.putString("pack", jsonObject.optString("pack"));
                        bundle.putString("key", jsonObject.optString("key"));
                    } else {
                        // Any other code is an object with pack, key, number, iconId and title.
                        // Missing fields become 0 or "" through optInt and optString.
                        JSONObject jsonObject = new JSONObject(jsonString);
                        bundle.putString("pack", jsonObject.optString("pack"));
                        bundle.putString("key", jsonObject.optString("key"));
                        bundle.putInt("number", jsonObject.optInt("number"));
                        bundle.putInt("iconId", jsonObject.optInt("iconId"));
                        bundle.putString("key", jsonObject.optString("key"));
                        bundle.putString("title", jsonObject.optString("title"));
                    }
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                } catch (JSONException ignored) {
                }
            }
        }
    }

    @Override
    public final void onShowPress(MotionEvent motionEvent2) {
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    /**
     * After a completed show, powerWakeLock is released and set to null, so lockScreen and onPause
     * skip it from then on.
     */
    @Override
    public final void onStop() {
        super.onStop();
        if (wasShown && (powerWakeLock != null)) {
            if (powerWakeLock.isHeld()) {
                powerWakeLock.release();
                powerWakeLock = null;
            }
        }
    }

    /**
     * Every touch goes to the gesture detector held by gestureHelper, which calls back into the
     * gesture methods of this class. The detector is created on demand if it is missing.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        if (gestureHelper == null) {
            gestureHelper = new CallbackHolder(getApplicationContext(), this);
            ((GestureDetector) gestureHelper.detector).setOnDoubleTapListener(this);
        }
        if (gestureHelper != null)
            return ((GestureDetector) gestureHelper.detector).onTouchEvent(motionEvent);
        return ignoreTouch || super.onTouchEvent(motionEvent);
    }

    /**
     * Leaving through home or recents closes a service-launched screen unless it has already
     * finished.
     */
    @Override
    public final void onUserLeaveHint() {
        super.onUserLeaveHint();
        afterPowerButton = false;
        if (fromService && !finished) {
            finishApp();
        }
    }

    /**
     * Only gaining focus changes state, marking the window focused for the close logic in onPause;
     * losing focus changes nothing.
     */
    @Override
    public final void onWindowFocusChanged(boolean b) {
        if (!b && !wasShown) {
        } else {
            if (b) {
                windowFocused = true;
                sensorsRegistered = true;
            }
        }
    }

    /**
     * For notification and charge launches, asks for a reminder after timeout + reminderDelay ms,
     * plus 8000 ms when the lock service is not running. For example 8000 + 5000 + 8000 = 21000
     * ms. A zero timeout or an excluded package sends code 10003 instead; other launches send
     * nothing.
     */
    public final void scheduleReminder(int screenTimeout) {
        if (fromNoty || fromCharge) {
            if (!excludeFromReminder && !(screenTimeout == 0)) {
                Bundle bundle = new Bundle();
                bundle.putInt("remindAfter", screenTimeout + reminderDelay + (lockServiceRunning ? 0 : 8000));
                SettingsManager.getInstance(getApplicationContext()).setNliBundleChanged(10004, bundle);
            } else {
                SettingsManager.getInstance(getApplicationContext()).setNliChanged(10003);
            }
        }
    }

    /**
     * Shows the level as text, with "%" when batteryPercent is on, and adds a tinted icon chosen
     * by bucket when batteryIcon is on. Buckets: above 90 → 100, 81–90 → 90, 71–80 → 80, 56–70 →
     * 60, 46–55 → 50, 26–45 → 30, otherwise 20. Plugged power appends "_charging", so 62 while
     * charging gives ic_battery_60_charging. Does nothing until refreshUi has created batteryText.
     */
    public final void updateBattery(int level, int plugged) {
        if (batteryText != null) {
            batteryText.setVisibility(View.VISIBLE);
            String text2;
            if (batteryPercent) {
                text2 = String.valueOf(level) + "%";
            } else {
                text2 = String.valueOf(level);
            }
            batteryText.setText(text2);
            if (!batteryIcon) {
                batteryText.setCompoundDrawables(null, null, null, null);
                return;
            }
            String progress;
            if (level > 90) {
                progress = "100";
            } else if (level > 80) {
                progress = "90";
            } else if (level > 70) {
                progress = "80";
            } else if (level > 55) {
                progress = "60";
            } else if (level > 45) {
                progress = "50";
            } else if (level > 25) {
                progress = "30";
            } else {
                progress = "20";
            }
            if (plugged != 0) {
                progress += "_charging";
            }
            String battery_icon_name = "ic_battery_" + progress;
            Drawable icon = getDrawable(getResources().getIdentifier(battery_icon_name, "drawable", "com.zenravia.aoe"));
            if (icon == null) {
                return;
            }
            // The icon is a square 80 percent of the text line height, so a 50 px line gives 40
            // px. It is tinted with the success colour while plugged and batteryColor otherwise.
            double iconHeightFactor = 0.8;
            int iconInternalHeight = (int) Math.round(batteryText.getLineHeight() * iconHeightFactor);
            icon.setBounds(0, 0, iconInternalHeight, iconInternalHeight);
            if (plugged != 0) {
                icon.setColorFilter(getColor(R.color.success), PorterDuff.Mode.SRC_IN);
            } else {
                icon.setColorFilter(Color.parseColor(batteryColor), PorterDuff.Mode.SRC_IN);
            }
            batteryText.setCompoundDrawables(icon, null, null, null);
        }
    }

    /**
     * onSensorChanged calls this when the proximity sensor reads far after a near reading. It
     * recreates the widgets container if clearForeground removed it, then reloads settings and
     * runs a full rebuild.
     */
    public final void reshowWidgets() {
        if (rootLayout != null && findViewById(R.id.widgets) == null) {
            widgetsLayout = new LinearLayout(this);
            widgetsLayout.setId(R.id.widgets);
            widgetsLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            widgetsLayout.setOrientation(LinearLayout.VERTICAL);
            RelativeLayout.LayoutParams lpw = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lpw.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            lpw.setMargins(dp(25), dp(35), dp(25), dp(35));
            rootLayout.addView(widgetsLayout, lpw);
        }
        if (rootLayout != null && widgetsLayout != null) {
            loadSettings();
            refreshUi(false);
        }
    }

}
