/*
 * Hosts the main settings hub, whose rows either open their own screens or open Sa with a "cat"
 * extra naming a section. onCreate builds the window and rows, then once the decor view is
 * attached it measures display cutouts and rounded corners into the settings store, doing this
 * only once per install. onResume reloads saved flags and runs the first-start setup: a temp id,
 * the country, the ranked app list and the install date. It then shows either the data-access
 * panel or the rating panel inside a stub layout, and repaints each row's summary to flag unsaved
 * changes or missing permissions. A change to the "PREMIUM_SETTINGS_CHANGED" stamp in the
 * "settingsPref" preferences posts message 200 to a main-looper handler, which toggles the
 * subscription row.
 */
package com.zenravia.aoe.ui;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.provider.Telephony;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.RoundedCorner;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zenravia.aoe.R;
import com.zenravia.aoe.widgets.NotiWidgetProvider;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;
import window.WindowUtils;
import androidx.core.view.ViewCompat;
import androidx.core.app.NotificationManagerCompat;
import insets.InsetsListener;
import store.PrefsEditor;
import androidx.core.content.ContextCompat;
import prefs.PrefsProvider;
import app.init.SettingsManager;
import androidx.appcompat.view.ContextThemeWrapper;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/**
 * Serves as its own click, preference-change, dialog-show and handler callback, so every row, the
 * reset dialog and the main-thread handler all report back into this one instance and share its
 * fields.
 */
public class SaCat extends AppCompatActivity implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener, DialogInterface.OnShowListener, Handler.Callback {

    /**
     * Zero serves three purposes here: "no animation" for the transition override, the start
     * offset for the manufacturer prefix comparisons, and the default star rating when none is
     * stored.
     */
    public static final int                             unsetValue = 0;
    public         boolean                              appsSaved;
    public         TextView                             appDesc;
    public         TextView                             aodDesc;
    public         TextView                             appsDesc;
    public         TextView                             mainDesc;
    public         TextView                             aodTitle;
    public         LinearLayout                         manageSubsRow;
    public         TextView                             lightingDesc;
    public         TextView                             toolsDesc;
    public         TextView                             permissionDesc;
    public         LinearLayout                         mainRow;
    public         LinearLayout                         lightingRow;
    public         LinearLayout                         appsRow;
    /**
     * Assigned before super.onCreate, assigned again on every onResume, and loaded lazily by
     * applyDisplayCutoutSettings if still null.
     */
    public         SettingsManager                      prefs;
    /**
     * Registered with the back dispatcher in onCreate and enabled in onResume only when the rating
     * panel is shown.
     */
    public         BackCallback                         backCallback;
    public         boolean                              aodPlus;
    public         boolean                              aodSaved;
    public         boolean                              aodSupported;
    public         boolean                              appsListSaved;
    public         LinearLayout                         aodRow;
    /**
     * Bound to the main looper with this activity as its callback, so a message sent from any
     * thread runs handleMessage on the UI thread.
     */
    public final   Handler                              handler    = new Handler(Looper.getMainLooper(), this);
    public         boolean                              lightingSaved;
    public         boolean                              permissionSaved;
    public         boolean                              mainSaved;
    /**
     * Read from the default SharedPreferences rather than the settings store; it gates both the
     * rate menu item and the rating panel.
     */
    public         boolean                              neoUserSawLight;
    public         boolean                              consentRequired;
    public         boolean                              isFirstInstall;
    public         boolean                              isGdpr;
    public         boolean                              isLifetime;
    public         boolean                              isNewPowerWidgets;
    public         boolean                              introSeen;
    public         boolean                              dataAccessSeen;
    /**
     * Comma-separated run modes parsed in onResume; "calls" in this set makes the phone-state
     * permission count as required.
     */
    public         HashSet<String>                      runStrings;
    /**
     * Set from the display width in onResume and used by onShow as the minimum width of the reset
     * dialog.
     */
    public         int                                  screenWidth;
    /**
     * Only ever assigned on Android 12 (API 31) and later, so on older versions the zero-radius
     * branch always runs.
     */
    public         RoundedCorner roundedCorner;
    /**
     * Stays null when no cutout is found, which sends the method into the "follow" branch.
     */
    public         List<Rect>                           notches;
    public         boolean                              countrySetFlag;
    public         boolean                              notifyReminder;
    public         int                                  ratedStars;
    /**
     * Set back to false in onCreate, so the rating panel appears at most once per activity
     * instance, however many times it resumes.
     */
    public         boolean                              rateDialogShown;
    public         boolean                              userRated;
    /**
     * Holds -1 until a star is picked in the rating panel.
     */
    public         int                                  ratingValue;
    public         boolean                              isNewPremium;
    /**
     * Divides by the display density, so the result is a fraction: 60 px at density 3.0 gives 20.0
     * dp, and 10 px at 2.625 gives about 3.81 dp.
     */
    public final float pixelsToDp(int pixels) {
        final float scale = getResources().getDisplayMetrics().density;
        return pixels / scale;
    }

    /**
     * Measures the corner radius and any notch once and writes both pixel and dp values under
     * plain keys and "st_"-prefixed keys. It then reads the onboarding flags and may send the user
     * to Intro.
     */
    public final void applyDisplayCutoutSettings() {
        // Detect notches and rounded corners once on Android 9+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Loaded here if needed, so the method does not depend on onCreate having already
            // assigned the field.
            if(prefs == null) prefs = PrefsProvider.getSettings(getApplicationContext());
            // The guard tests the same "screen" key passed at the end of this block. It also skips
            // a finishing or destroyed activity, whose window can no longer be measured.
            if (!prefs.getBoolean("screen", false) && !isFinishing() && !isDestroyed()) {

                // Root window insets are null until the decor view is attached, which is why
                // onCreate defers this method until then. Rounded corners exist only on API 31 and
                // later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && getWindow() != null && getWindow().getDecorView() != null && getWindow().getDecorView().getRootWindowInsets() != null) {
                    roundedCorner = getWindow().getDecorView().getRootWindowInsets().getRoundedCorner(RoundedCorner.POSITION_TOP_LEFT);
                }

                // If the window manager returns no default display, the display manager is asked
                // for display 0 instead.
                WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                Display display = windowManager.getDefaultDisplay();
                if (display == null)
                    display = ((DisplayManager) getSystemService(Context.DISPLAY_SERVICE)).getDisplay(Display.DEFAULT_DISPLAY);

                DisplayCutout cutout = null;
                if (display != null) {
                    // On Android 10 and later the cutout is read through the display. On Android
                    // 9, or if that read throws anything at all, it is read from the root insets.
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                            cutout = display.getCutout();
                        else {
                            // On Android 9, fetch the cutout from the window insets
                            if (getWindow() != null && getWindow().getDecorView() != null && getWindow().getDecorView().getRootWindowInsets() != null) {
                                cutout = getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
                            }
                        }
                    } catch (Throwable ignored) {
                        if (getWindow() != null && getWindow().getDecorView() != null && getWindow().getDecorView().getRootWindowInsets() != null) {
                            cutout = getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
                        }
                    }
                }
                // Last attempt: when both routes above returned nothing, the root insets are tried
                // again.
                if (cutout == null && getWindow() != null && getWindow().getDecorView() != null && getWindow().getDecorView().getRootWindowInsets() != null) {
                    cutout = getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
                }
                if (cutout != null) notches = cutout.getBoundingRects();
                // With no rounded corner, every radius key and "radius_dp" are given zero.
                if (roundedCorner == null) {
                    com.bumptech.glide.request.target.PrefKeys.putInt(prefs, "radius", 0);
                    com.bumptech.glide.request.target.PrefKeys.putInt(prefs,"st_radius", 0);
                    PrefsEditor editor = prefs.createValues();
                    editor.putFloat("radius_dp", 0);
                    editor.commit();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // A zero radius writes nothing here, so the earlier values stay. The
                        // stored radius is half the reported one: 100 px becomes 50, and at
                        // density 2.75 "radius_dp" becomes about 18.18.
                        if (roundedCorner.getRadius() > 0) {
                            roundedCorner.getCenter();
                            roundedCorner.getCenter();
                            int radiusInt = roundedCorner.getRadius() / 2;
                            // Save to both top/bottom and global keys
                            com.bumptech.glide.request.target.PrefKeys.putInt(prefs,"radius",  radiusInt);
                            com.bumptech.glide.request.target.PrefKeys.putInt(prefs,"st_radius", radiusInt);
                            com.bumptech.glide.request.target.PrefKeys.putInt(prefs,"top_radius",  radiusInt);
                            com.bumptech.glide.request.target.PrefKeys.putInt(prefs,"st_top_radius", radiusInt);
                            com.bumptech.glide.request.target.PrefKeys.putInt(prefs,"bot_radius",  radiusInt);
                            com.bumptech.glide.request.target.PrefKeys.putInt(prefs,"st_bot_radius",  radiusInt);
                            PrefsEditor editor = prefs.createValues();
                            editor.putFloat("radius_dp", pixelsToDp(radiusInt));
                            editor.commit();
                        }
                    }
                }

                // On a notched display every value is written twice (plain key and "st_" key), in
                // integer pixels and float dp. All puts share one editor, which is committed after
                // the loop.
                if (notches != null && !notches.isEmpty()) {
                    PrefsEditor editor = prefs.createValues();
                    editor.putBoolean("st_isnotch", true);
                    editor.putBoolean("isnotch", true);
                    DisplayMetrics metrics = getResources().getDisplayMetrics();
                    // Four dp expressed in pixels, for example 12 at density 3.0. It is subtracted
                    // from the notch top for cutouts away from the centre.
                    final int lepOffsetPx = (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 4,
                            getResources().getDisplayMetrics()
                    );
                    // A local copy of the width that hides the field of the same name, taken from
                    // the current metrics.
                    int screenWidth = metrics.widthPixels;

                    // Each rectangle writes to the same keys, so with several cutouts only the
                    // last rectangle's values remain.
                    for (Rect notchRect : notches) {
                        int heightPx = notchRect.height();
                        // 1.5 mm converted to pixels using the display's horizontal dpi: at 420
                        // dpi that is 1.5 / 25.4 × 420 ≈ 24.8, truncated to 24.
                        int notchTopVal = (int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_MM, 1.5f,
                                getResources().getDisplayMetrics()
                        );
                        editor.putInt("notchTop", notchTopVal);
                        editor.putInt("notchLeft", notchRect.left);
                        editor.putInt("notchBottom", notchRect.bottom);
                        editor.putInt("notchwidth", notchRect.width());
                        editor.putInt("notchhight", heightPx);
                        editor.putFloat("notchTop_dp", pixelsToDp(notchTopVal));
                        editor.putFloat("notchLeft_dp", pixelsToDp(notchRect.left));
                        editor.putFloat("notchBottom_dp", pixelsToDp(notchRect.bottom));
                        editor.putFloat("notchwidth_dp", pixelsToDp(notchRect.width()));
                        editor.putFloat("notchhight_dp", pixelsToDp(heightPx));

                        editor.putInt("st_notchTop", notchTopVal);
                        editor.putInt("st_notchLeft", notchRect.left);
                        editor.putInt("st_notchBottom", notchRect.bottom);
                        editor.putInt("st_notchwidth", notchRect.width());
                        editor.putInt("st_notchhight", heightPx);

                        editor.putFloat("st_notchTop_dp", pixelsToDp(notchTopVal));
                        editor.putFloat("st_notchLeft_dp", pixelsToDp(notchRect.left));
                        editor.putFloat("st_notchBottom_dp", pixelsToDp(notchRect.bottom));
                        editor.putFloat("st_notchwidth_dp", pixelsToDp(notchRect.width()));
                        editor.putFloat("st_notchhight_dp", pixelsToDp(heightPx));


                        // The position is judged from the cutout's left edge, not its centre: 1 is
                        // right, -1 is left, 0 is centre.
                        int cutoutX = notchRect.left;
                        int positionInt = 1;
                        int threshold = screenWidth / 4;
                        int sixthScreen = screenWidth / 6;
                        int halfScreen = screenWidth / 2;

                        // On a 1080 px wide screen the right limit is 540 + 180 = 720 and the left
                        // limit is 270. A hole with left = 500 therefore counts as centre (0), and
                        // one with left = 900 counts as right.
                        if (cutoutX > halfScreen + sixthScreen) {
                            positionInt = 1; editor.putInt("notch_position", 1); editor.putInt("st_notch_position", 1);
                        } else if (cutoutX < threshold) {
                            positionInt = -1; editor.putInt("notch_position", -1); editor.putInt("st_notch_position", -1);
                        } else {
                            positionInt = 0; editor.putInt("notch_position", 0); editor.putInt("st_notch_position", 0);
                        }

                        // Looks up the framework dimen resource by name. If it is absent, 24 dp
                        // rounded up is used instead, for example ceil(24 × 2.625) = 63 px.
                        int cornerSize = getResources().getIdentifier("display_cutout_touchable_region_size", "dimen", "android");
                        int rss = cornerSize > 0 ? getResources().getDimensionPixelSize(cornerSize) : (int) Math.ceil(24 * getResources().getDisplayMetrics().density);

                        // For a centred cutout, "notchhight" is replaced by the smaller of the two
                        // sizes, so the stored shape fits a circle.
                        if (positionInt == 0) {
                            editor.putString("notchType", "o"); editor.putString("st_notchType", "o");
                            if (rss != 0) {
                                int radius = Math.min(notchRect.width(), heightPx);
                                editor.putInt("notchhight", radius);
                                editor.putInt("st_notchhight", radius);

                                editor.putFloat("notchhight_dp", pixelsToDp(radius));
                                editor.putFloat("st_notchhight_dp", pixelsToDp(radius));

                                editor.putInt("notchTop", notchTopVal);
                                editor.putInt("st_notchTop", notchTopVal);

                                editor.putFloat("notchTop_dp", pixelsToDp(notchTopVal));
                                editor.putFloat("st_notchTop_dp", pixelsToDp(notchTopVal));
                            }
                            // The pixel keys get a raw 10, while the dp keys get 10 converted,
                            // which is about 3.33 at density 3.0.
                            editor.putInt("st_lepSize", 10); editor.putInt("lepSize", 10);
                            editor.putFloat("st_lepSize_dp", pixelsToDp(10)); editor.putFloat("lepSize_dp", pixelsToDp(10));
                            // Unlike lepSize, this is 27 dp turned into pixels; the dp keys store
                            // 27 as is.
                            int defaultlepLeft = (int) TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP, 27,
                                    getResources().getDisplayMetrics()
                            );
                            editor.putInt("st_lepLeft", defaultlepLeft); editor.putInt("lepLeft", defaultlepLeft);
                            editor.putFloat("st_lepLeft_dp", 27); editor.putFloat("lepLeft_dp", 27);
                            editor.putInt("st_lepTop", 0); editor.putInt("lepTop", 0);
                            editor.putFloat("st_lepTop_dp", 0); editor.putFloat("lepTop_dp", 0);

                        } else {
                            editor.putString("notchType", "o"); editor.putString("st_notchType", "o");
                            if (rss != 0) {
                                editor.putInt("notchwidth", notchRect.width());
                                editor.putInt("notchhight", heightPx);

                                editor.putInt("st_notchwidth", notchRect.width());
                                editor.putInt("st_notchhight", heightPx);
                                editor.putFloat("notchwidth_dp", pixelsToDp(notchRect.width()));
                                editor.putFloat("notchhight_dp", pixelsToDp(heightPx));

                                editor.putFloat("st_notchwidth_dp", pixelsToDp(notchRect.width()));
                                editor.putFloat("st_notchhight_dp", pixelsToDp(heightPx));
                                // Off-centre cutouts sit higher by the 4 dp offset: 24 px minus 12
                                // px gives a top of 12 px at density 3.0.
                                notchTopVal = notchTopVal - lepOffsetPx;
                                editor.putInt("notchTop", notchTopVal); editor.putInt("st_notchTop", notchTopVal);
                                editor.putFloat("notchTop_dp", pixelsToDp(notchTopVal)); editor.putFloat("st_notchTop_dp", pixelsToDp(notchTopVal));
                            }
                        }

                        // Written for every notched display, whatever its position.
                        editor.putInt("st_sidesOnlyy", 3); editor.putInt("sidesOnlyy", 3);
                        editor.putString("st_type", "shine");
                        editor.putString("type", "shine");
                    }
                    editor.commit();

                } else {
                    // With no cutout, each type key is written straight into the editor's values
                    // through its own editor, and each is committed on its own.
                    PrefsEditor editor = prefs.createValues();
                    ((ContentValues) editor.values).put("st_type", "follow");
                    editor.commit();
                    PrefsEditor editor1 = prefs.createValues();
                    ((ContentValues) editor1.values).put("type", "follow");
                    editor1.commit();
                    com.bumptech.glide.request.target.PrefKeys.putBoolean(prefs,"isnotch", false);
                }
                // The guard at the top of this block reads this same "screen" key, so this call
                // decides whether the measurement runs again.
                com.bumptech.glide.request.target.PrefKeys.putBoolean(prefs,"screen", true);
            }
        }

        // Runs on every API level. A ClassCastException from a key stored with a different type is
        // swallowed, leaving the fields that were not read unchanged.
        try {
            dataAccessSeen = prefs.getBoolean("dataaccess_seen", false);
            boolean jump_to_aod_setup = prefs.getBoolean("initialsetup_seen", false);
            introSeen = prefs.getBoolean("intro_seen", false);
            isGdpr = prefs.getBoolean("is_gdpr", false);
            userRated = prefs.getBoolean("user_rated", false);

            neoUserSawLight = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("neo_user_saw_light", false);
            // First launch, meaning neither the data-access nor the intro flag is set: Intro is
            // opened and this activity finishes. An intent carrying "stopintro" skips the
            // redirect, and onNewIntent keeps getIntent current for this check.
            if (!dataAccessSeen && !introSeen && !getIntent().hasExtra("stopintro")) {
                Intent intent = new Intent(SaCat.this, Intro.class);
                startActivity(intent);
                finish();
            }
        } catch (ClassCastException e) {
        }
    }

    /**
     * Tries three routes in turn: the store app's explicit component with a market URI, then a
     * generic market VIEW intent if the store app is absent, then the web listing if starting
     * either one throws. A failure of the last route is ignored.
     */
    public final void openStoreListing(String packageName) {
        if (isDestroyed()) return;
        try {
            // Try Play Store first
            Intent storeIntent = getPackageManager().getLaunchIntentForPackage("com.android.vending");
            if (storeIntent != null) {
                storeIntent.setComponent(new ComponentName("com.android.vending", "com.google.android.finsky.activities.LaunchUrlHandlerActivity"));
                storeIntent.setData(Uri.parse("market://details?id=" + packageName));
                // These flags open the listing in a separate task and document, keep it off the
                // back stack and out of recents, so returning does not land back in the store.
                storeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            } else {
                // If Play Store not found, try generic view intent
                storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            }
            startActivity(storeIntent);
        } catch (Exception anfe) {
            // Fallback to browser with Play Store URL
            try {
                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                webIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                startActivity(webIntent);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The package manager throws NameNotFoundException for an unknown package, which is turned
     * into false.
     */
    public final boolean isPackageInstalled(String packageName) {
        PackageManager packageManager = getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    /**
     * Marks the data-access notice as seen before filling the panel, so it is not offered again
     * even if the user leaves without pressing OK. The views looked up here must exist in the
     * current layout.
     */
    public final void showDataAccessDialog() {
        Context ctx = getApplicationContext();
        SettingsManager prefs = PrefsProvider.getSettings(ctx);
        PrefsEditor editor = prefs.createValues();
        editor.putBoolean("dataaccess_seen", true);
        editor.commit();
        TextView content2 = (TextView) findViewById(R.id.flatDialogContent2);
        TextView content1 = (TextView) findViewById(R.id.flatDialogContent);
        Button ok = (Button) findViewById(R.id.ok);
        Button later = (Button) findViewById(R.id.not_now);
        content2.setText(getString(R.string.data_access_declaration_head));
        // The replace acts on the whole built HTML, so every period, including any inside the
        // string resources, gains a break: "Used. Not sold." becomes "Used.<br> Not sold.<br>".
        content1.setText(Html.fromHtml(("<br>" + "<b style=\"color:green;\">" + getString(R.string.data_collect) + ", " + getString(R.string.data_share) + ", " +
                getString(R.string.data_store) + ":" + "</b><br>" + "<p>" + getString(R.string.datatypes) + "</p>" + "<br>" + "<b style=\"color:green;\">" +
                getString(R.string.data_access) + ":" + "</b><br>" + "<p>" + getString(R.string.data_access_des) + "</p>" + "<p>" + getString(R.string.datatypes) + "</p>" + "<br>"
        ).replace(".", ".<br>"), Html.FROM_HTML_MODE_COMPACT));
        // With "not now" hidden, OK is the only way out of this panel, and it is handled by
        // DialogButtonClickListener in mode 0.
        later.setVisibility(View.GONE);
        ok.setText(getString(R.string.ok));
        ok.setOnClickListener(new DialogButtonClickListener(this, 0));
    }
    /**
     * The clicked view's tag picks the package. An unrecognised tag leaves the id empty, and that
     * empty id is what is passed on.
     */
    public void goToApp(View v) {
        String moreAppName = v.getTag().toString();
        String pkg = "";
        if (moreAppName.equals("ttn")) pkg = "com.notch.touch";
        else if (moreAppName.equals("notiguy")) pkg = "com.dynamic.notifications";
        else if (moreAppName.equals("peek")) pkg = "com.notification.aod";
        else if (moreAppName.equals("mixme")) pkg = "music.player.remix";
        openStoreListing(pkg);
    }
    /**
     * Reports every message as handled. Only code 200, posted when premium settings change, does
     * any work.
     */
    @Override
    public final boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 200:
                isNewPremium = prefs.getBoolean("p_new", false);
                // Because isLifetime defaults to true, the subscription row appears only when
                // "p_new" is true and "isLifetime" is stored as false.
                isLifetime = prefs.getBoolean("isLifetime", true);
                // Guards against a message that arrives before onCreate has looked the row up.
                if (manageSubsRow != null) {
                    if (isNewPremium && !isLifetime) {
                        manageSubsRow.setVisibility(View.VISIBLE);
                    } else {
                        manageSubsRow.setVisibility(View.GONE);
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Rows that open their own screen set cat to "none". Only the permission, main and apps rows
     * keep a category and reach Sa at the end. The subscription and get_ttn buttons also leave cat
     * at "none".
     */
    @Override
    public void onClick(View v) {
        String cat = "none";
        if (v.getId() == R.id.cat_per_r) {
            cat = "cat_permission";
        } else if (v.getId() == R.id.cat_main_r) {
            cat = "cat_main";
        } else if (v.getId() == R.id.cat_style_r) {
            cat = "none";
            Intent intent = new Intent(SaCat.this, SaCatLighting.class);
            intent.putExtra("cat_style", true);
            startActivity(intent);
        } else if (v.getId() == R.id.cat_apps_r) {
            cat = "cat_apps";
        } else if (v.getId() == R.id.cat_app_r) {
            cat = "none";
            Intent intent = new Intent(SaCat.this, SaCatLighting.class);
            intent.putExtra("cat_app", true);
            startActivity(intent);
        } else if (v.getId() == R.id.cat_ticker_r) {
            cat = "none";
            Intent intent = new Intent(SaCat.this, SaTk.class);
            startActivity(intent);
        } else if (v.getId() == R.id.cat_aw_r) {
            cat = "none";
            Intent intent = new Intent(SaCat.this, SaWp.class);
            startActivity(intent);
        } else if (v.getId() == R.id.cat_tools_r) {
            cat = "none";
            Intent intent = new Intent(SaCat.this, SaTools.class);
            startActivity(intent);
        } else if (v.getId() == R.id.cat_preview_r) {
            // The preview screen gets the extras "preview" and "pkg" with the literal value
            // "null", and is kept out of recents.
            Intent intent = new Intent(SaCat.this, Ma.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.putExtra("preview","");
            intent.putExtra("pkg", "null");
            startActivity(intent);
            cat = "none";
        } else if (v.getId() == R.id.cat_wear_r) {
            cat = "none";
            Intent intent = new Intent(SaCat.this, SaWear.class);
            startActivity(intent);
        } else if (v.getId() == R.id.cat_notilist_r) {
            cat = "none";
            // The same screen as the wear row, told by the "noti_widget" extra to show the
            // notification list.
            Intent intent = new Intent(SaCat.this, SaWear.class);
            intent.putExtra("noti_widget", true);
            startActivity(intent);
        } else if (v.getId() == R.id.manageSubs) {
            try {
                // If no app can open the subscriptions page, the ActivityNotFoundException is
                // dropped and nothing happens.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions?sku=premium&package=com.zenravia.aoe")));
            } catch (ActivityNotFoundException ignored) {
            }
        } else if (v.getId() == R.id.get_ttn) {
            openStoreListing("com.notch.touch");
        } else if (v.getId() == R.id.cat_aod_r) {
            cat = "none";
            Intent intent = new Intent(SaCat.this, SaAod.class);
            startActivity(intent);
        }
        if (!cat.equals("none")) {
            Intent intent = new Intent(SaCat.this, Sa.class);
            intent.putExtra("cat", cat);
            startActivity(intent);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Zero for both animations means the activity appears without a transition.
        overridePendingTransition(unsetValue, unsetValue);
        prefs = PrefsProvider.getSettings(getApplicationContext());
        super.onCreate(savedInstanceState);
        WindowUtils.setupWindow(getWindow());
        // Lets the window lay out over the full screen and beyond its limits, so content can reach
        // the cutout area that applyDisplayCutoutSettings measures.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.sa_cat_one);
        View root = getWindow().getDecorView();
        // The cutout method needs root insets, which exist only once the decor view is attached;
        // otherwise the work goes to a DecorAttachListener that holds this activity.
        if (root.isAttachedToWindow()) {
            applyDisplayCutoutSettings();
        } else {
            root.addOnAttachStateChangeListener(new DecorAttachListener(this));
        }
        FrameLayout rootView = findViewById(R.id.container);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, new InsetsListener(5));
        backCallback = new BackCallback(0, this);
        getOnBackPressedDispatcher().addCallback(this, backCallback);
        findViewById(R.id.get_ttn).setOnClickListener(this);
        manageSubsRow = findViewById(R.id.manageSubs);
        getSharedPreferences("settingsPref", 0).registerOnSharedPreferenceChangeListener(this);
        SettingsManager.getInstance(getApplicationContext()).setNliChanged(777);
        isNewPremium = prefs.getBoolean("p_new", false);
        isNewPowerWidgets = prefs.getBoolean("pw_new", false);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The support action bar is null-checked, since setSupportActionBar does not promise one
        // to every caller.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("AOE");
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        LinearLayout notiListRow;
        TextView cat_main;
        TextView cat_apps;
        TextView cat_per;
        TextView cat_app;
        View cat_widget_row;
        TextView cat_tools;
        View cat_tools_row;
        View cat_preview_row;
        LinearLayout wear_row;
        TextView cat_wear_des;
        TextView cat_notilist_des;
        notiListRow = findViewById(R.id.cat_notilist_r);
        wear_row = findViewById(R.id.cat_wear_r);
        cat_main = findViewById(R.id.cat_main);
        cat_apps = findViewById(R.id.cat_apps);
        cat_per = findViewById(R.id.cat_per);
        cat_app = findViewById(R.id.cat_app);
        cat_tools = findViewById(R.id.cat_tools);
        aodTitle = findViewById(R.id.cat_aod);
        cat_app.setText(getString(R.string.edge_lighting) + " & AOD");
        mainDesc = findViewById(R.id.cat_main_des);
        appsDesc = findViewById(R.id.cat_apps_des);
        permissionDesc = findViewById(R.id.cat_per_des);
        appDesc = findViewById(R.id.cat_app_des);
        toolsDesc = findViewById(R.id.cat_tools_des);
        cat_wear_des = findViewById(R.id.cat_wear_des);
        cat_notilist_des = findViewById(R.id.cat_notilist_des);
        aodDesc = findViewById(R.id.cat_aod_des);
        lightingDesc = findViewById(R.id.cat_style_des);
        lightingRow = findViewById(R.id.cat_style_r);
        mainRow = findViewById(R.id.cat_main_r);
        appsRow = findViewById(R.id.cat_apps_r);
        View cat_per_row = findViewById(R.id.cat_per_r);
        View cat_app_row = findViewById(R.id.cat_app_r);
        View cat_ticker_row = findViewById(R.id.cat_ticker_r);
        cat_tools_row = findViewById(R.id.cat_tools_r);
        cat_preview_row = findViewById(R.id.cat_preview_r);
        cat_widget_row = findViewById(R.id.cat_aw_r);
        aodRow = findViewById(R.id.cat_aod_r);
        // Always shown, unlike the AOD row, which onResume can hide.
        wear_row.setVisibility(View.VISIBLE);
        cat_wear_des.setText(getString(R.string.wear_settings) + ", " + getString(R.string.aoe_apps));
        manageSubsRow.setOnClickListener(this);
        cat_per_row.setOnClickListener(this);
        mainRow.setOnClickListener(this);
        lightingRow.setOnClickListener(this);
        appsRow.setOnClickListener(this);
        cat_app_row.setOnClickListener(this);
        cat_widget_row.setOnClickListener(this);
        cat_ticker_row.setOnClickListener(this);
        cat_tools_row.setOnClickListener(this);
        cat_preview_row.setOnClickListener(this);
        wear_row.setOnClickListener(this);
        notiListRow.setOnClickListener(this);
        aodRow.setOnClickListener(this);
        // Reset for each new instance; onResume sets it once the rating panel has been built.
        rateDialogShown = false;
        if (Build.MANUFACTURER.regionMatches(true, unsetValue, "samsung", unsetValue, 7) && isPackageInstalled("com.samsung.android.app.aodservice")) ;
        if (Build.VERSION.SDK_INT >= 29 && Build.MANUFACTURER.regionMatches(true, unsetValue, "xiaomi", unsetValue, 6) && isPackageInstalled("com.miui.aod")) ;
        if (Build.MANUFACTURER.regionMatches(true, unsetValue, "google", unsetValue, 6) && isPackageInstalled("com.google.intelligence.sense")) ;
        if (Build.MANUFACTURER.regionMatches(true, unsetValue, "huawei", unsetValue, 6) && isPackageInstalled("com.huawei.aod")) ;
        if (Build.VERSION.SDK_INT >= 29 && Build.MANUFACTURER.regionMatches(true, unsetValue, "oneplus", unsetValue, 7)) {

        }
        if (Build.MANUFACTURER.regionMatches(true, unsetValue, "lg", unsetValue, 2) || Build.MANUFACTURER.regionMatches(true, unsetValue, "lge", unsetValue, 3)) {
        }
    }

    /**
     * Item visibility depends on neoUserSawLight and consentRequired as they stand when the menu
     * is built; nothing here rebuilds the menu when they change.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        MenuItem rateMenu = menu.findItem(R.id.rate);
        if (!neoUserSawLight) {
            rateMenu.setVisible(false);
        } else {
            rateMenu.setVisible(true);
        }
        MenuItem consentStatusItem = menu.findItem(R.id.consent_status);

        if (!consentRequired) {
            consentStatusItem.setVisible(false);
        } else {
            consentStatusItem.setVisible(true);
        }
        return true;
    }

    /**
     * Replaces the stored intent so later getIntent calls, such as the "stopintro" check, see the
     * newest extras.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Returns true for the handled local, rate, share and consent items. The reset, policy and
     * data-access branches fall through to false.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.local) {
            // Opens the system app-details screen for this package.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(intent);
            return true;
        }
        if (id == R.id.rate) {
            openStoreListing("com.zenravia.aoe");
            return true;
        } else if (id == R.id.share) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=com.zenravia.aoe");
            intent.setType("text/plain");
            startActivity(Intent.createChooser(intent, getString(R.string.share)));
            return true;
        } else if (id == R.id.consent_status) {
            return true;
        } else if (id == R.id.reset) {
            // Builds the confirmation dialog with the custom alert theme. onShow, registered
            // below, moves it to the bottom edge at full width, and it is shown only while the
            // activity is not finishing.
            AlertDialog.Builder ab = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
            ab.setTitle(getString(R.string.areyousure));
            ab.setCancelable(true);
            ab.setPositiveButton(getString(R.string.yes), new PositiveButtonListener(this, 1));
            ab.setNegativeButton(getString(R.string.no), new NegativeButtonListener(3));
            Dialog al = ab.create();
            al.setOnShowListener(this);
            if (!isFinishing()) al.show();
        } else if (id == R.id.policy) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.app-vendor.example/terms_aoe.html"));
                startActivity(intent);
            } catch (Exception ignored) {
            }
        } else if (id == R.id.dataaccess) {
            // Shows and fills the data-access panel, as the onResume path does.
            findViewById(R.id.ads_dialog_stub).setVisibility(View.VISIBLE);
            showDataAccessDialog();
        }
        return false;
    }

    /**
     * Runs on every return to the hub. It reloads the settings and flags, runs the one-time
     * first-start setup, picks which panel to show, and rewrites every row summary, so changes
     * made on other screens show up here.
     */
    @Override
    public final void onResume() {
        super.onResume();
        prefs = PrefsProvider.getSettings(getApplicationContext());
        try {
            aodPlus = prefs.getBoolean("st_isAodPlus", false);
            // The "ChangesSaved_" flags default to true, so a section counts as unsaved only when
            // another screen has explicitly stored false.
            mainSaved = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("ChangesSaved_cat_main", true);
            appsSaved = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("ChangesSaved_cat_apps", true);
            permissionSaved = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("ChangesSaved_cat_permission", true);
            aodSaved = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("ChangesSaved_cat_aod", true);
            // The lighting row stands for two flags and the app-list row for four; any single
            // false flag marks the whole row as unsaved.
            lightingSaved = (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("ChangesSaved_cat_lighting", true) && PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("ChangesSaved_cat_widgets", true));
            appsListSaved = (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("ChangesSaved_cat_app", true) && PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("ChangesSaved_cat_noti", true) && PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("ChangesSaved_cat_calls", true) && PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("ChangesSaved_cat_events", true));
        } catch (ClassCastException e) {
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().remove("ChangesSaved_cat_main").apply();
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().remove("ChangesSaved_cat_apps").apply();
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().remove("ChangesSaved_cat_permission").apply();
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().remove("ChangesSaved_cat_aod").apply();
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().remove("ChangesSaved_cat_lighting").apply();
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().remove("ChangesSaved_cat_widgets").apply();
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().remove("ChangesSaved_cat_app").apply();
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().remove("ChangesSaved_cat_noti").apply();
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().remove("ChangesSaved_cat_calls").apply();
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().remove("ChangesSaved_cat_events").apply();
        }
        isNewPremium = prefs.getBoolean("p_new", false);
        isNewPowerWidgets = prefs.getBoolean("pw_new", false);

        if (neoUserSawLight && userRated && ratedStars < 4) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            Date date = new Date();
            String todayDate = dateFormat.format(date);
            boolean rated_today = prefs.getBoolean("user_rated_today" + todayDate, true);
        }

        // Defaults to true, which keeps the subscription row hidden unless the flag is stored as
        // false.
        isLifetime = prefs.getBoolean("isLifetime", true);
        consentRequired = prefs.getBoolean("ConsentStatusREQUIRED", false);
        // Saved for onShow, which stretches the reset dialog to this width.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        isFirstInstall = prefs.getBoolean("firstInstall", true);
        boolean screen_synic_done = prefs.getBoolean("screen_synic_done", false);
        // The literal "null" is the default for an absent key, so a random id is created and
        // written directly into the editor's values only on the first pass.
        if (prefs.getString("temp_id", "null").equals("null")) {
            String originalId = UUID.randomUUID().toString();
            PrefsEditor editor = prefs.createValues();
            String uuid = UUID.randomUUID().toString();
            ((ContentValues) editor.values).put("temp_id", uuid);
            editor.commit();
        }
        isNewPremium = prefs.getBoolean("p_new", false);
        // Runs only while "firstInstall" reads true, which is also its default when the key is
        // missing.
        if (isFirstInstall) {
            com.bumptech.glide.request.target.PrefKeys.putBoolean(prefs,"sshould_detect_fingerprint", true);
            com.bumptech.glide.request.target.PrefKeys.putBoolean(prefs,"firstInstall", false);
        }
        String runString = prefs.getString("run_string", "manually,notifications,");
        // String.split drops trailing empty strings, so the default "manually,notifications,"
        // becomes the set {manually, notifications}.
        runStrings = new HashSet<>(Arrays.asList(runString.split(",")));
        notifyReminder = prefs.getBoolean("notyReminder", true);

        // Country detection logic
        String simCountry = null;
        String userCountry = prefs.getString("userCountry", "");
        boolean canSet = false;
        // Prefers the SIM's country and falls back to the network's country unless the phone type
        // is CDMA. Only a two-letter code counts, and it is lowercased in the US locale so the
        // result does not change with the user's locale.
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String simCountryIso = tm.getSimCountryIso();
            if (simCountryIso != null && simCountryIso.length() == 2) {
                simCountry = simCountryIso.toLowerCase(Locale.US);
                canSet = true;
            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                String networkCountryIso = tm.getNetworkCountryIso();
                if (networkCountryIso != null && networkCountryIso.length() == 2) {
                    simCountry = networkCountryIso.toLowerCase(Locale.US);
                    canSet = true;
                }
            }
        } catch (Exception ignored) {
        }
        // The country is stored once: only when none is saved yet and a code was found. A later
        // SIM change therefore does not overwrite it.
        if (userCountry.equals("") && canSet) {
            PrefsEditor editor = prefs.createValues();
            ((ContentValues) editor.values).put("userCountry", simCountry);
            editor.commit();
            final HashSet<String> countriesWithPeeFeature = new HashSet<>(Arrays.asList("ax,al,as,ai,ar,au,at,bh,by,be,bo,bm,bq,bv,io,bg,bf,ca,ky,cl,ck,hr," + "cy,dk,ee,fi,fr,ge,de,gr,hk,hu,is,id,ie,il,it,jp,kr,ku,lv,lt,lu,my,mx,nl,nz,no,om,pl,pt,qa," + "ro,ru,sa,sk,si,rs,es,se,ch,ua,ae,gb,um,us,cz".split(",")));
            com.bumptech.glide.request.target.PrefKeys.putBoolean(prefs,"userCanPee", true);
            countrySetFlag = true;
        }

        // First-run seeding of the ranked app list. "firsttime" is committed straight away, so
        // even if the steps below fail they are not attempted again on the next resume.
        if (prefs.getBoolean("firsttime", true)) {
            String dialerPackage;
            try {
                TelecomManager telecomManager = (TelecomManager) getSystemService(Context.TELECOM_SERVICE);
                // A missing default dialer, or a failed lookup, falls back to this app's own
                // package name; the SMS lookup below does the same.
                dialerPackage = telecomManager.getDefaultDialerPackage();
                if (dialerPackage == null) {
                    dialerPackage = "com.zenravia.aoe";
                }
            } catch (Exception e) {
                dialerPackage = "com.zenravia.aoe";
            }

            String smsPackage;
            try {
                smsPackage = Telephony.Sms.getDefaultSmsPackage(this);
                if (smsPackage == null) {
                    smsPackage = "com.zenravia.aoe";
                }
            } catch (Exception e) {
                smsPackage = "com.zenravia.aoe";
            }
            PrefsEditor editor = prefs.createValues();
            editor.putBoolean("firsttime", false);
            editor.commit();
            // The default "dumy09," gives the set {dumy09}. The fixed packages are then added with
            // rising priorities, starting from 0.
            String priorityApps = prefs.getString("enabledApps_string", "dumy09,");
            HashSet<String> enabledAppsSet = new HashSet<>(Arrays.asList(priorityApps.split(",")));
            HashSet<String> updatedAppsSet = new HashSet<>(enabledAppsSet);
            int nPriority = 0;

            updatedAppsSet.add(dialerPackage);
            // If the dialer and SMS lookups both fall back to this app's package, the set keeps
            // one entry and its priority key ends up as 1.
            editor.putInt(dialerPackage + "_priority", nPriority++);
            updatedAppsSet.add(smsPackage);
            editor.putInt(smsPackage + "_priority", nPriority++);
            updatedAppsSet.add("com.google.android.gm");
            editor.putInt("com.google.android.gm_priority", nPriority++);
            updatedAppsSet.add("com.facebook.orca");
            editor.putInt("com.facebook.orca_priority", nPriority++);
            updatedAppsSet.add("com.facebook.katana");
            editor.putInt("com.facebook.katana_priority", nPriority++);
            updatedAppsSet.add("com.whatsapp");
            editor.putInt("com.whatsapp_priority", nPriority++);
            updatedAppsSet.add("com.whatsapp.w4b");
            editor.putInt("com.whatsapp.w4b_priority", nPriority++);
            updatedAppsSet.add("com.instagram.android");
            editor.putInt("com.instagram.android_priority", nPriority++);
            updatedAppsSet.add("com.snapchat.android");
            editor.putInt("com.snapchat.android_priority", nPriority++);
            updatedAppsSet.add("org.telegram.messenger");
            editor.putInt("org.telegram.messenger_priority", nPriority++);

            PackageManager pm = getPackageManager();
            List<ApplicationInfo> installedApps = pm.getInstalledApplications(PackageManager.GET_META_DATA);
            // Every installed non-system app not already in the set is given the next priority
            // number but is not added to the enabled set, so it is ranked without being enabled.
            for (ApplicationInfo appInfo : installedApps) {
                String packageName = appInfo.packageName;
                boolean isSystemApp = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                if (!isSystemApp && !updatedAppsSet.contains(packageName)) {
                    editor.putInt(packageName + "_priority", nPriority++);
                }
            }
            // Joins the names with a leading comma and then removes it: {dumy09, a.b} gives
            // ",dumy09,a.b" and then "dumy09,a.b". The order follows the HashSet's iteration, not
            // the priorities. If the set were empty, the caught exception would leave "".
            String[] packageArray = updatedAppsSet.toArray(new String[updatedAppsSet.size()]);
            StringBuilder sb = new StringBuilder();
            for (String packageName : packageArray) {
                sb.append(",").append(packageName.trim());
            }
            String concatenatedApps = "";
            try {
                concatenatedApps = sb.deleteCharAt(0).toString().trim();
            } catch (StringIndexOutOfBoundsException ignored) {
            }
            editor.putString("enabledApps_string", concatenatedApps);
            editor.commit();
            SettingsManager.getInstance(getApplicationContext()).setSubSettingsChanged(201);
        }

        String installDate = prefs.getString("installDate", "null");
        if (!isNewPremium) {
            // Recorded once, for non-premium users only, with the literal "null" default marking
            // it absent. The English locale keeps the stored digits plain ASCII whatever the
            // user's locale.
            if (installDate.equals("null")) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                Date date = new Date();
                String todayDate = dateFormat.format(date);

                PrefsEditor editor = prefs.createValues();
                ((ContentValues) editor.values).put("installDate", todayDate);
                editor.commit();
            }
        }

        isGdpr = prefs.getBoolean("is_gdpr", false);
        userRated = prefs.getBoolean("user_rated", false);
        // Zero when the user has never rated.
        ratedStars = prefs.getInt("user_rated_stars", unsetValue);


        try {
            neoUserSawLight = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("neo_user_saw_light", false);
        } catch (ClassCastException ignored) {
        }

        // Each check is a case-insensitive prefix match over the literal's length, so any
        // manufacturer string that starts with the literal matches, and a shorter one never does.
        // Three checks also require a specific system package, and two require API 29 or later.
        String manufacturer = Build.MANUFACTURER;
// SAMSUNG
        boolean samsungAodPackage = manufacturer.regionMatches(true, unsetValue, "samsung", unsetValue, 7) && isPackageInstalled("com.samsung.android.app.aodservice");
// XIAOMI (API 29+)
        boolean xiaomiAodPackage = Build.VERSION.SDK_INT >= 29 && manufacturer.regionMatches(true, unsetValue, "xiaomi", unsetValue, 6) && isPackageInstalled("com.miui.aod");
// GOOGLE
        boolean googleAodPackage = manufacturer.regionMatches(true, unsetValue, "google", unsetValue, 6) && isPackageInstalled("com.google.intelligence.sense");
// ONEPLUS (API 29+)
        boolean oneplusAodPackage = Build.VERSION.SDK_INT >= 29 && manufacturer.regionMatches(true, unsetValue, "oneplus", unsetValue, 7);

// AOD supported if ANY of the above match.
        aodSupported = samsungAodPackage || xiaomiAodPackage || googleAodPackage || oneplusAodPackage;

        boolean styles_lauched = prefs.getBoolean("aoelite_seenn", false);
        boolean perso_lauched = prefs.getBoolean("aoelite_seenns", false);
        dataAccessSeen = prefs.getBoolean("dataaccess_seen", false);

        introSeen = prefs.getBoolean("intro_seen", false);

        boolean wallLaunched = prefs.getBoolean("wall_seen", false);

        boolean launchStatsPage = prefs.getBoolean("initialsetup_seen", false);
        if (!runStrings.equals(new HashSet<>(Arrays.asList("manually")))) {
            runStrings.equals(new HashSet<>(Arrays.asList("")));
        }

// ───────────────────────────────
// 1) Handle DATA-ACCESS / INTRO
// ───────────────────────────────
        if (introSeen && !dataAccessSeen) {
            // The stub must be made visible before the panel's views can be found and filled.
            findViewById(R.id.ads_dialog_stub).setVisibility(View.VISIBLE);
            showDataAccessDialog();
        } else if (dataAccessSeen
                && neoUserSawLight
                && !userRated               // still no rating
                && !rateDialogShown         // not shown twice in one session
                && introSeen) {

            findViewById(R.id.ads_dialog_stub).setVisibility(View.VISIBLE);
            // Enabled only while the rating panel is up, so back presses go to BackCallback during
            // that time.
            backCallback.setEnabled(true);
            rateDialogShown = true;

            /* ---------- find views ---------- */
            TextView rateTitle = (TextView) findViewById(R.id.flatDialogContent2);
            TextView rateBody = (TextView) findViewById(R.id.flatDialogContent);
            Button cancelBtn = (Button) findViewById(R.id.not_now);
            rateTitle.setText(getString(R.string.donaterate));
            rateBody.setText(getString(R.string.encourageme));
            cancelBtn.setVisibility(View.VISIBLE);
            LinearLayout layout = (LinearLayout) findViewById(R.id.innerlayout);
            // Clears the inner layout first, then adds a five-star bar with whole-star steps, a
            // one-line label that RatingChangeListener receives, and a review box that starts
            // hidden.
            layout.removeAllViews();
            final int dpHalf = getResources().getDimensionPixelOffset(R.dimen.main_margin);
            Button okBtn = (Button) findViewById(R.id.ok);
            RatingBar bar = new RatingBar(new ContextThemeWrapper(this, R.style.RatingBar));
            bar.setPadding(0, dpHalf, 0, dpHalf);
            bar.setNumStars(5);
            bar.setStepSize(1);
            bar.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.addView(bar);
            TextView tv = new TextView(this);
            tv.setLines(1);
            tv.setTextSize(16);
            tv.setCompoundDrawablePadding(15);
            tv.setPadding(0, 10, 0, 10);
            tv.setTextColor(getColor(R.color.yellowDark));
            tv.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.addView(tv);

            EditText review = new EditText(this);
            review.setLines(2);
            review.setPadding(dpHalf, dpHalf, dpHalf, dpHalf);
            review.setHint("Review (optional)");
            review.setHintTextColor(getColor(R.color.secondary_text));
            review.setBackgroundResource(R.drawable.border_one_card_disabled_ripple_secondary);
            review.setVisibility(View.GONE);
            layout.addView(review);

            // Starts at -1 so the OK handler can tell that no star has been picked yet.
            ratingValue = -1;
            bar.setOnRatingBarChangeListener(new RatingChangeListener(this, tv));

            /* ---------- OK button ---------- */
            okBtn.setOnClickListener(new DialogButtonClickListener(this, 1));

            /* ---------- CANCEL button ---------- */
            cancelBtn.setOnClickListener(new DialogButtonClickListener(this, 2));
        }

        // Subscription and AOD rows
        if (isNewPremium && !isLifetime) {
            manageSubsRow.setVisibility(View.VISIBLE);
        } else {
            manageSubsRow.setVisibility(View.GONE);
        }

        // This only ever hides the row; nothing in this class shows it again for the same
        // instance.
        if (!aodSupported) {
            aodRow.setVisibility(View.GONE);
        }

        aodTitle.setText(Build.MANUFACTURER + " AOD " + getString(R.string.additions));
        toolsDesc.setText(getString(R.string.quick_settings) + ", " + getString(R.string.aoe_apps));
        // Each row uses one pattern: an unsaved section shows a one-line "not saved" in the
        // warning colour, while a saved one shows a two-line feature summary in the secondary
        // colour.
        if (!mainSaved) {
            mainDesc.setLines(1);
            mainDesc.setText(getString(R.string.not_saved));
            mainDesc.setTextColor(getColor(R.color.yellowDark));

        } else {
            mainDesc.setLines(2);
            mainDesc.setText(getString(R.string.app_logic) + ", " + getString(R.string.app_logic_default) + ", " + getString(R.string.app_logic_ambient) + ", " + getString(R.string.app_logic_saver));
            mainDesc.setTextColor(getColor(R.color.secondary_text));

        }

        if (!appsSaved) {
            appsDesc.setLines(1);
            appsDesc.setText(getString(R.string.not_saved));
            appsDesc.setTextColor(getColor(R.color.yellowDark));

        } else {
            appsDesc.setLines(2);
            appsDesc.setText(getString(R.string.app_restrice) + ", " + getString(R.string.app_close) + ", " + getString(R.string.enable_dim) + ", " + getString(R.string.power_botton));
            appsDesc.setTextColor(getColor(R.color.secondary_text));

        }

        // The AOD service counts as on only when its name appears among the enabled accessibility
        // services and a running service with that exact class name is found.
        String enabledAods = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);

        boolean aodOn = false;
        if (enabledAods != null && enabledAods.contains(".lock.as")) {
            ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service :
                    manager.getRunningServices(Integer.MAX_VALUE)) {

                if ("com.zenravia.aoe.lock.as".equals(service.service.getClassName())) {
                    // Found it – AOD detect service is alive
                    aodOn = true;
                    break;
                }
            }
        }

        // Summarises permissions only when the permission section is saved. Otherwise the row
        // simply shows "not saved".
        if (!permissionSaved) {
            permissionDesc.setLines(1);
            permissionDesc.setText(getString(R.string.not_saved));
            permissionDesc.setTextColor(getColor(R.color.yellowDark));
        } else {
            String notiLas = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            Boolean is_notiLas_on = notiLas != null && notiLas.contains(".lock.as");
            if (is_notiLas_on) {
                ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                    if ("com.zenravia.aoe.lock.as".equals(service.service.getClassName())) {
                        is_notiLas_on = true;
                        break;
                    }
                }
            }
            boolean can_draw = true;
            boolean canwrite = Settings.System.canWrite(this);

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
            ComponentName compName = new ComponentName(getApplicationContext(), NotiWidgetProvider.class);
            int[] widgetIds = appWidgetManager.getAppWidgetIds(compName);
            try {
                // Starts as true, so if the overlay check throws, overlay permission is assumed to
                // be granted.
                can_draw = Settings.canDrawOverlays(this);
            } catch (Throwable ignored) {
            }

            boolean notificationAccess = false;
            // Checks the app's own package against the enabled notification listeners.
            Set<String> packageNames = NotificationManagerCompat.getEnabledListenerPackages(this);
            if (packageNames.contains(getPackageName())) {
                notificationAccess = true;
            }

            boolean is_nli_on = false;

            // Looks for a running notification listener service with this exact class name; a null
            // ActivityManager leaves the result false.
            ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            if (manager != null) {
                for (ActivityManager.RunningServiceInfo runningService : manager.getRunningServices(Integer.MAX_VALUE)) {
                    if ("com.zenravia.aoe.notifications.Nli".equals(runningService.service.getClassName())) {
                        is_nli_on = true;
                        break;
                    }
                }
            }

            boolean finalNotificationAccess;

            // From API 27 the notification manager is asked whether the listener component has
            // access. Older versions use the running-service check instead. Either signal,
            // combined with the package check above, is enough.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                ComponentName cn = new ComponentName("com.zenravia.aoe", "com.zenravia.aoe.notifications.Nli");
                boolean is_nli_on_ = notificationManager != null && notificationManager.isNotificationListenerAccessGranted(cn);
                finalNotificationAccess = notificationAccess || is_nli_on_;
            } else {
                finalNotificationAccess = notificationAccess || is_nli_on;
            }

            boolean battery = WindowUtils.isIgnoringBatteryOptimizations(getApplication());
            int notiPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS);
            int callPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);

            boolean callpromission = true;
            // Phone-state permission is required only when "calls" is one of the run modes.
            if ((runStrings.contains("calls")) && callPermission != PackageManager.PERMISSION_GRANTED)
                callpromission = false;

            boolean disableNoti = false;
            // Notification permission is required only while the reminder setting is on; that
            // setting defaults to true.
            if (notifyReminder && notiPermission != PackageManager.PERMISSION_GRANTED)
                disableNoti = true;

            // If anything is missing, one bullet is added for each gap after the headline. For
            // example, with overlay and battery missing the text reads "<permission>\n *
            // <grant_over>\n * <doze_mode_on>".
            if (can_draw && battery && finalNotificationAccess && callpromission && !disableNoti) {
                permissionDesc.setText(getString(R.string.app_permissions) + ", " + getString(R.string.app_permissions_optional));
                permissionDesc.setTextColor(getColor(R.color.secondary_text));
            } else {
                String notAccessableText = getString(R.string.permission);

                if (!callpromission) notAccessableText += "\n * " + getString(R.string.grant_phone);
                if (disableNoti) notAccessableText += "\n * " + getString(R.string.grant_noti);
                if (!can_draw) notAccessableText += "\n * " + getString(R.string.grant_over);
                if (!battery) notAccessableText += "\n * " + getString(R.string.doze_mode_on);
                if (!finalNotificationAccess) notAccessableText += "\n * " + getString(R.string.grant_access);

                permissionDesc.setText(notAccessableText);
                permissionDesc.setTextColor(getColor(R.color.yellowDark));
            }

        }

        if (!appsListSaved) {
            appDesc.setLines(1);
            appDesc.setText(getString(R.string.not_saved));
            appDesc.setTextColor(getColor(R.color.yellowDark));
        } else {
            appDesc.setLines(2);
            appDesc.setText(getString(R.string.cat_lighting) + ", " + getString(R.string.cat_widgets) + ", " + getString(R.string.run) + ", " + getString(R.string.repeater) + ", " + getString(R.string.delay) + ", " + getString(R.string.mixer) + ", " + getString(R.string.cat_appslist) + ", " + getString(R.string.customize_contacts) + ", " + getString(R.string.app_restrice));
            appDesc.setTextColor(getColor(R.color.secondary_text));
        }

        // "Not saved" wins first. Next, when the AOD-plus option is on but its accessibility
        // service was not found running, the row asks for permission instead of showing its
        // summary.
        if (!aodSaved) {
            aodDesc.setLines(1);
            aodDesc.setText(getString(R.string.not_saved));
            aodDesc.setTextColor(getColor(R.color.yellowDark));
        } else if (aodPlus && !aodOn) {
            aodDesc.setLines(1);
            aodDesc.setText(getString(R.string.permission));
            aodDesc.setTextColor(getColor(R.color.yellowDark));
        } else {
            aodDesc.setLines(2);
            aodDesc.setText(getString(R.string.aod_des) + " " + Build.MANUFACTURER + " " + getString(R.string.aod));
            aodDesc.setTextColor(getColor(R.color.secondary_text));
        }

        if (!lightingSaved) {
            lightingDesc.setLines(1);
            lightingDesc.setText(getString(R.string.not_saved));
            lightingDesc.setTextColor(getColor(R.color.yellowDark));
        } else {
            lightingDesc.setLines(2);
            lightingDesc.setText(getString(R.string.cat_lighting_des) + " " + getString(R.string.cat_widgets_des));
            lightingDesc.setTextColor(getColor(R.color.secondary_text));
        }
    }

    /**
     * The prefs parameter hides the field of the same name. Only the premium-settings key reacts,
     * and it goes through the handler so the row update runs on the main thread.
     */
    @Override
    public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if ("PREMIUM_SETTINGS_CHANGED".equals(key)) {
            handler.sendEmptyMessage(200);
        }
    }

    @Override
    public void onDestroy() {
        getSharedPreferences("settingsPref", 0).unregisterOnSharedPreferenceChangeListener(this);
        handler.removeMessages(200);
        super.onDestroy();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
    }

    /**
     * Restyles the reset dialog as a bottom sheet: card background, no padding, width at least the
     * screen width, 80 (the value of Gravity.BOTTOM) and a dimmed background. Any failure, such as
     * a dialog that is not an AlertDialog, leaves the default look.
     */
    @Override
    public final void onShow(DialogInterface dialogInterface) {
        try {
            View decorView = ((AlertDialog) dialogInterface).getWindow().getDecorView();
            decorView.setBackground(getDrawable(R.drawable.border_one_card));
            decorView.setPadding(0, 0, 0, 0);
            decorView.setMinimumWidth(screenWidth);
            WindowManager.LayoutParams wlp = ((AlertDialog) dialogInterface).getWindow().getAttributes();
            wlp.gravity = 80;
            ((AlertDialog) dialogInterface).getWindow().setAttributes(wlp);
            ((AlertDialog) dialogInterface).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } catch (Exception e) {
        }
    }
}
