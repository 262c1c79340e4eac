/*
 * Detects the display's cutout and its top-left rounded corner, stores their geometry in the app's
 * preference store, and lets the user tune the cutout's top offset, side offset and manual height
 * with three seek bars. On creation the activity binds its views, hides the system bars and adds a
 * RingView preview. onResume and detectNotch both end in loadSettings, which copies stored values
 * into the int fields and then into the bars through updateSettingsUi. Moving a bar saves its
 * value twice, under its key and under an "st_"-prefixed key, saves dp copies, and broadcasts a
 * settings-changed intent; uiReady stops that saving while updateSettingsUi sets the bars from
 * code.
 */
package com.zenravia.aoe.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.RoundedCorner;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimationControlListener;
import android.view.WindowInsetsAnimationController;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.zenravia.aoe.R;
import com.zenravia.aoe.ui.v.RingView;

import app.init.SettingsManager;
import prefs.PrefsProvider;
import store.PrefsEditor;

import java.util.List;

/**
 * Registers itself as the listener of all three seek bars and tells them apart by identity in
 * onProgressChanged.
 */
public class SaNotch extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {
    public LinearLayout settingsGroup;
    public RelativeLayout sideGroup;

    // Set while the UI is being filled in, so progress callbacks don't write back
    public boolean uiReady;

    public RingView ringView;

    // Opened from the intro flow
    public boolean fromIntro;
    /**
     * Top value in pixels, loaded from "notchTop" and replaced with the top bar's progress
     * whenever that bar moves.
     */
    public int notchTop;
    public int notchSide;
    public int notchManualHeight;
    /**
     * Holds -1, 0 or 1 from "notch_position"; read only by updateSettingsUi to decide whether the
     * side controls are shown.
     */
    public int notchPosition;
    /**
     * Store for every read and write here; assigned in onCreate before any insets callback or
     * onResume can reach detectNotch or loadSettings.
     */
    public SettingsManager preferences;
    public SeekBar sideSeekBar;
    public TextView sideValueText;
    public SeekBar topSeekBar;
    public TextView topValueText;
    public SeekBar manualHeightSeekBar;
    public TextView manualHeightValueText;

    /**
     * Registered only in intro mode. Each insets dispatch calls detectNotch, which returns at once
     * after its first full run because that run sets "screen". Returning CONSUMED keeps the insets
     * from reaching child views.
     */
    private WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        detectNotch();
        return WindowInsetsCompat.CONSUMED;
    }

    /**
     * Divides by the display density and keeps the fraction, e.g. 220 px at density 2.75 gives
     * 80.0 dp.
     */
    public final float pixelsToDp(int i) {
        return i / getResources().getDisplayMetrics().density;
    }

    /**
     * Does all its work only on API 28 and above, once root window insets or the display can
     * report a cutout. It writes through the preference store and finishes by reloading the
     * screen's fields and bars.
     */
    public void detectNotch() {

        // "screen" is set only at the end of the API 28+ branch. Below that level it is never set,
        // so each call returns without doing anything.
        if (preferences.getBoolean("screen", false)) return;


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (Build.VERSION.SDK_INT >= 31) {
                if (!(getWindow() == null || getWindow().getDecorView() == null || getWindow().getDecorView().getRootWindowInsets() == null)) {
                    // Index 0 is the top-left corner. Only that corner is read, and its halved
                    // radius is copied to the general, top and bottom radius keys.
                    RoundedCorner roundedCorner = getWindow().getDecorView().getRootWindowInsets().getRoundedCorner(0);
                    // A missing corner zeroes only radius, st_radius and radius_dp. A corner whose
                    // radius is 0 writes nothing.
                    if (roundedCorner == null) {
                        preferences.edit().putInt("radius", 0).apply();
                        preferences.edit().putInt("st_radius", 0).apply();
                        preferences.edit().putFloat("radius_dp", 0.0F).apply();
                    } else if (roundedCorner.getRadius() > 0) {
                        int radius = roundedCorner.getRadius() / 2;
                        int eighthRadius = roundedCorner.getRadius() / 8;
                        int radius2 = roundedCorner.getRadius() / 2;
                        // Example: a 120 px corner stores 60 under six keys, and at density 3
                        // radius_dp becomes 20.0.
                        preferences.edit().putInt("radius", radius2).apply();
                        preferences.edit().putInt("st_radius", radius2).apply();
                        preferences.edit().putInt("top_radius", radius2).apply();
                        preferences.edit().putInt("st_top_radius", radius2).apply();
                        preferences.edit().putInt("bot_radius", radius2).apply();
                        preferences.edit().putInt("st_bot_radius", radius2).apply();
                        preferences.edit().putFloat("radius_dp", pixelsToDp(radius2)).apply();
                    }
                }
            }
            // Uses the default display first and falls back to DisplayManager display 0, the
            // default display id.
            WindowManager windowManager = (WindowManager) getSystemService("window");
            Display display = windowManager.getDefaultDisplay();
            if (display == null) {
                display = ((DisplayManager) getSystemService("display")).getDisplay(0);
            }
            DisplayCutout displayCutout = null;
            if (display != null) {
                // Catching Throwable also covers getCutout being unavailable on this platform
                // level. The fallback reads the cutout from the root insets, which are null until
                // the decor view is attached.
                try {
                    displayCutout = display.getCutout();
                } catch (Throwable th) {
                    if (!(getWindow() == null || getWindow().getDecorView() == null || getWindow().getDecorView().getRootWindowInsets() == null)) {
                        displayCutout = getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
                    }
                }
            }
            // Second fallback, for when getCutout returned null without throwing.
            if (displayCutout == null && getWindow() != null && getWindow().getDecorView() != null && getWindow().getDecorView().getRootWindowInsets() != null) {
                displayCutout = getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            }

            // A cutout with no bounding rects writes nothing here, so isnotch keeps its old value,
            // but "screen" is still set below.
            if (displayCutout != null) {
                List<Rect> boundingRects = displayCutout.getBoundingRects();
                if (boundingRects != null && !boundingRects.isEmpty()) {
                    // A single editor batches every write from the loop and is committed by one
                    // apply after it.
                    PrefsEditor editor = preferences.edit();
                    editor.putBoolean("st_isnotch", true);
                    editor.putBoolean("isnotch", true);
                    int width = getResources().getDisplayMetrics().widthPixels;
                    // Each rect overwrites the same keys, so when there are several cutouts the
                    // last rect in the list decides the stored values.
                    for (Rect next : boundingRects) {
                        editor.putInt("notchTop", next.top);
                        editor.putInt("notchLeft", next.left);
                        editor.putInt("notchRight", next.right);
                        editor.putInt("notchBottom", next.bottom);
                        editor.putInt("notchwidth", next.width());
                        editor.putInt("notchhight", next.height());
                        editor.putInt("st_notchTop", next.top);
                        editor.putInt("st_notchLeft", next.left);
                        editor.putInt("st_notchRight", next.right);
                        editor.putInt("st_notchBottom", next.bottom);
                        editor.putInt("st_notchwidth", next.width());
                        editor.putInt("st_notchhight", next.height());
                        editor.putFloat("notchTop_dp", pixelsToDp(next.top));
                        editor.putFloat("notchLeft_dp", pixelsToDp(next.left));
                        editor.putFloat("notchRight_dp", pixelsToDp(next.right));
                        editor.putFloat("notchBottom_dp", pixelsToDp(next.bottom));
                        editor.putFloat("notchwidth_dp", pixelsToDp(next.width()));
                        editor.putFloat("notchhight_dp", pixelsToDp(next.height()));
                        editor.putFloat("st_notchTop_dp", pixelsToDp(next.top));
                        editor.putFloat("st_notchLeft_dp", pixelsToDp(next.left));
                        editor.putFloat("st_notchRight_dp", pixelsToDp(next.right));
                        editor.putFloat("st_notchBottom_dp", pixelsToDp(next.bottom));
                        editor.putFloat("st_notchwidth_dp", pixelsToDp(next.width()));
                        editor.putFloat("st_notchhight_dp", pixelsToDp(next.height()));
                        // Starts as a hole and is cleared below only for a wide side cutout or a
                        // matching device codename.
                        editor.putBoolean("notchIsHole", true);
                        // Classify the cutout as right (1), left (-1) or centered (0); wide side cutouts are not holes
                        int i = next.left;
                        // Uses integer division. For width 1080 the right threshold is 540+180=720
                        // and the left threshold is 270, so left 960 gives 1, left 100 gives -1,
                        // and left 500 gives 0.
                        if (i > (width / 2) + (width / 6)) {
                            editor.putInt("notch_position", 1);
                            editor.putInt("st_notch_position", 1);
                            // A cutout counts as wide when its width is more than twice its
                            // height: 200x80 gives 160<200 and is not a hole, while 60x60 stays a
                            // hole. Centered cutouts are never cleared here.
                            if (next.height() * 2 < next.width()) {
                                editor.putBoolean("notchIsHole", false);
                            }
                        } else if (i < width / 4) {
                            editor.putInt("notch_position", -1);
                            editor.putInt("st_notch_position", -1);
                            if (next.height() * 2 < next.width()) {
                                editor.putBoolean("notchIsHole", false);
                            }
                        } else {
                            editor.putInt("notch_position", 0);
                            editor.putInt("st_notch_position", 0);
                        }
                        // Fixed notch values for these device codenames
                        String str = Build.DEVICE;
                        // Runs for each rect after the generic writes, so these fixed pixel values
                        // win. It replaces the measured top and adds side and manual-height
                        // values, which detection does not write otherwise.
                        if (str.startsWith("beyond2") || str.startsWith("beyondX")) {
                            editor.putBoolean("notchIsHole", false);
                            editor.putInt("notchTop", 26);
                            editor.putInt("notchSide", 56);
                            editor.putInt("st_notchTop", 26);
                            editor.putInt("st_notchSide", 56);
                            editor.putInt("notchManualHeight", 79);
                            editor.putInt("st_notchManualHeight", 79);
                            editor.putFloat("notchTop_dp", pixelsToDp(26));
                            editor.putFloat("notchSide_dp", pixelsToDp(56));
                            editor.putFloat("notchManualHeight_dp", pixelsToDp(79));
                            editor.putFloat("st_notchTop_dp", pixelsToDp(26));
                            editor.putFloat("st_notchSide_dp", pixelsToDp(56));
                            editor.putFloat("st_notchManualHeight_dp", pixelsToDp(79));
                        }
                        // Written for every rect, whatever its position.
                        editor.putInt("st_sidesOnlyy", 3);
                        editor.putInt("sidesOnlyy", 3);
                        editor.putString("st_type", "shine");
                        editor.putString("type", "shine");
                    }
                    editor.apply();
                }
            } else {
                // Reached only when no source produced a cutout.
                preferences.edit().putBoolean("isnotch", false).apply();
            }
            // Marks detection done even when the cutout had no rects, so later insets callbacks
            // skip it.
            preferences.edit().putBoolean("screen", true).apply();
            // Reloads the fields and bars so the screen shows the values just detected.
            loadSettings();
        }
    }

    /**
     * Missing keys default to 0, which the UI shows as disabled. updateSettingsUi dereferences the
     * views without null checks, so this needs the view binding done in onCreate first.
     */
    public final void loadSettings() {
        this.notchTop = this.preferences.getInt("notchTop", 0);
        this.notchSide = this.preferences.getInt("notchSide", 0);
        this.notchManualHeight = this.preferences.getInt("notchManualHeight", 0);
        this.notchPosition = this.preferences.getInt("notch_position", 0);

        // ringView stays null when the layout has no container, so every preview call is guarded.
        RingView ringView = this.ringView;
        if (ringView != null) {
            ringView.i();
        }
        RingView ringView2 = this.ringView;
        if (ringView2 != null) {
            ringView2.setLevel(100);
        }
        updateSettingsUi();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the presence of the "intro" extra matters; its value is ignored.
        this.fromIntro = getIntent().hasExtra("intro");
        this.preferences = PrefsProvider.get(getApplicationContext());


        // Only in intro mode does the window draw edge to edge with the insets listener that
        // drives detectNotch. Otherwise this activity shows stored values without detecting.
        if (this.fromIntro) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), (view, windowInsets) -> onApplyWindowInsets(view, windowInsets));
        }

        setContentView(R.layout.notch_setting);
        hideSystemBars();
        // Records notch_seen in the default shared preferences, a different store from the one the
        // buttons below write the same key to.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("notch_seen", true).apply();

        CoordinatorLayout container = findViewById(R.id.container);

        // The bars must be bound before loadSettings runs, because updateSettingsUi sets their
        // progress directly.
        this.topSeekBar = (SeekBar) findViewById(R.id.settings_log_width);
        this.sideSeekBar = (SeekBar) findViewById(R.id.settings_log_top);
        SeekBar manualHeightBar = (SeekBar) findViewById(R.id.settings_log_manual_height);
        this.manualHeightSeekBar = manualHeightBar;
        this.topSeekBar.setOnSeekBarChangeListener(this);
        this.sideSeekBar.setOnSeekBarChangeListener(this);
        this.manualHeightSeekBar.setOnSeekBarChangeListener(this);
        this.sideGroup = (RelativeLayout) findViewById(R.id.settings_top_seekbar_group);
        this.manualHeightValueText = (TextView) findViewById(R.id.settings_log_title_manual_height);
        this.topValueText = (TextView) findViewById(R.id.settings_log_title_top);
        this.sideValueText = (TextView) findViewById(R.id.settings_log_title_width);
        this.settingsGroup = (LinearLayout) findViewById(R.id.max_items_seekbar_group);
        Button doneButton = (Button) findViewById(R.id.settings_done_button);
        Button getStartedButton = (Button) findViewById(R.id.settings_getstarted_button);


        // "Get started" appears only in intro mode; the done button is always shown.
        if (!this.fromIntro) {
            getStartedButton.setVisibility(View.GONE);
        }
        // In intro mode it records notch_seen, opens SaCat and finishes, so Back does not return
        // here. Otherwise it only closes the screen.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SaNotch.this.fromIntro) {

                    SaNotch.this.preferences.edit().putBoolean("notch_seen", true).apply();
                    Intent intent = new Intent(SaNotch.this, SaCat.class);
                    SaNotch.this.startActivity(intent);
                    SaNotch.this.finish();
                } else {
                    SaNotch.this.finish();
                }
            }
        });
        // Behaves exactly like the done button.
        getStartedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SaNotch.this.fromIntro) {

                    SaNotch.this.preferences.edit().putBoolean("notch_seen", true).apply();
                    Intent intent = new Intent(SaNotch.this, SaCat.class);
                    SaNotch.this.startActivity(intent);
                    SaNotch.this.finish();
                } else {
                    SaNotch.this.finish();
                }
            }
        });

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int i = metrics.widthPixels;
        // Full screen width in pixels by -1, which is MATCH_PARENT height.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(i, -1);

        // Creates the preview only once and only when the container exists.
        if (!(container == null || this.ringView != null)) {
            this.ringView = new RingView(this);
            this.ringView.m(i, metrics.heightPixels);
            this.ringView.setId(R.id.imageView);
            this.ringView.setFitsSystemWindows(false);
            this.ringView.setBackgroundColor(0);
            this.ringView.setTest(true);
            this.ringView.setVisibility(View.VISIBLE);

            this.ringView.setLayoutDirection(0);
            this.ringView.setLevel(100);

            // An exception from addView is ignored. ringView stays set even if it was not
            // attached, so later refreshes still call it.
            try {
                if (!this.ringView.isAttachedToWindow()) {
                    container.addView(this.ringView, layoutParams);
                }

            } catch (Exception ignored) {

            }
        }
        // Any failure from reportFullyDrawn is ignored.
        try {
            reportFullyDrawn();
        } catch (Exception ignored) {

        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        if (this.uiReady) {
            if (seekBar == this.topSeekBar) {
                String obj = seekBar.getTag().toString();
                Integer valueOf = seekBar.getProgress();
                this.notchTop = this.topSeekBar.getProgress();
                // Progress 0 shows the disabled text instead of a number.
                String string = getString(R.string.settings_log_title_top, new Object[]{seekBar.getProgress() == 0 ? getString(R.string.settings_value_disabled) : "" + this.topSeekBar.getProgress()});
                this.topValueText.setText(string);
                saveSetting(obj, valueOf);
                saveDpSetting(obj, pixelsToDp(this.notchTop));
            } else if (seekBar == this.sideSeekBar) {
                String obj = seekBar.getTag().toString();
                Integer valueOf = seekBar.getProgress();
                this.notchSide = this.sideSeekBar.getProgress();
                String string2 = getString(R.string.settings_log_title_width, new Object[]{seekBar.getProgress() == 0 ? getString(R.string.settings_value_disabled) : "" + this.sideSeekBar.getProgress()});
                this.sideValueText.setText(string2);
                saveSetting(obj, valueOf);
                saveDpSetting(obj, pixelsToDp(this.notchSide));
            } else if (seekBar == this.manualHeightSeekBar) {
                String obj = seekBar.getTag().toString();
                Integer valueOf = seekBar.getProgress();
                this.notchManualHeight = this.manualHeightSeekBar.getProgress();
                String string3 = getString(R.string.settings_notch_manual_height) + " : " + (this.manualHeightSeekBar.getProgress() == 0 ? getString(R.string.settings_value_disabled) : "" + this.manualHeightSeekBar.getProgress());
                this.manualHeightValueText.setText(string3);
                saveSetting(obj, valueOf);
                saveDpSetting(obj, pixelsToDp(this.notchManualHeight));
            }

            // The preview refreshes after any of the three bars changes.
            RingView ringView = this.ringView;
            if (ringView != null) {
                ringView.i();
                this.ringView.setLevel(100);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so values changed elsewhere appear. The first call comes right
        // after onCreate has bound the views.
        loadSettings();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Mirrors the value under an "st_" key. Each put uses its own editor and apply. A type outside
     * the four handled here is not written, but the broadcast is still sent.
     */
    public final void saveSetting(String str, Object obj) {
        if (obj instanceof String) {
            this.preferences.edit().putString(str, (String) obj).apply();
            this.preferences.edit().putString("st_" + str, (String) obj).apply();
        } else if (obj instanceof Integer) {
            this.preferences.edit().putInt(str, (Integer) obj).apply();
            this.preferences.edit().putInt("st_" + str, (Integer) obj).apply();
        } else if (obj instanceof Float) {
            this.preferences.edit().putFloat(str, (Float) obj).apply();
            this.preferences.edit().putFloat("st_" + str, (Float) obj).apply();
        } else if (obj instanceof Boolean) {
            this.preferences.edit().putBoolean(str, (Boolean) obj).apply();
            this.preferences.edit().putBoolean("st_" + str, (Boolean) obj).apply();
        }
        // Explicit broadcast limited to one package, sent after every save, even one that wrote
        // nothing.
        Intent intent = new Intent("com.dynamic.notifications.SETTINGS_CHANGED");
        intent.setPackage("com.dynamic.notifications");
        sendBroadcast(intent);
    }

    /**
     * Callers pass the Float from pixelsToDp; any other type throws ClassCastException at the
     * cast.
     */
    public final void saveDpSetting(String str, Object obj) {
        this.preferences.edit().putFloat(str + "_dp", (Float) obj).apply();
        this.preferences.edit().putFloat("st_" + str + "_dp", (Float) obj).apply();
        Intent intent = new Intent("com.dynamic.notifications.SETTINGS_CHANGED");
        intent.setPackage("com.dynamic.notifications");
        sendBroadcast(intent);
    }

    public final void hideSystemBars() {
        Window window = getWindow();
        if (window != null) {
            int i = Build.VERSION.SDK_INT;
            // API 30 and above use the insets controller; older levels fall back to the flags in
            // hideLegacySystemUi.
            if (i >= 30) {
                window.setDecorFitsSystemWindows(false);
                WindowInsetsController insetsController = window.getInsetsController();
                if (insetsController != null) {
                    // Requests a zero-duration insets animation for status and navigation bars
                    // with a listener that does nothing in any callback.
                    insetsController.controlWindowInsetsAnimation(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars(), 0, new LinearInterpolator(), null, new WindowInsetsAnimationControlListener() {
                        @Override
                        public void onCancelled(WindowInsetsAnimationController windowInsetsAnimationController) {
                        }

                        @Override
                        public void onFinished(WindowInsetsAnimationController windowInsetsAnimationController) {
                        }

                        @Override
                        public void onReady(WindowInsetsAnimationController windowInsetsAnimationController, int i) {
                        }
                    });
                    insetsController.setSystemBarsAppearance(8, 8);
                    // The hidden set holds status bars, caption bar and system gestures;
                    // navigation bars are not in it.
                    insetsController.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.captionBar() | WindowInsets.Type.systemGestures());
                    insetsController.setSystemBarsBehavior(2);
                }
            } else {
                hideLegacySystemUi(window);
            }
            // Both bars are black. MEASURED_STATE_MASK, used as a color, is opaque black
            // (0xFF000000).
            window.setNavigationBarColor(Color.parseColor("#000000"));
            window.setStatusBarColor(Color.parseColor("#000000"));
            View decorView = window.getDecorView();
            if (decorView != null) {
                decorView.setBackgroundColor(ViewCompat.MEASURED_STATE_MASK);
            }
            // Disables contrast enforcement on API 29+ so the system draws no scrim over the black
            // bars.
            if (i >= 29) {
                window.setStatusBarContrastEnforced(false);
                window.setNavigationBarContrastEnforced(false);
            }
            if (i >= 31) {
                window.addFlags(6816641);
            } else {
                window.addFlags(6816641);
            }

            // The attributes are edited and then applied again with setAttributes; the cutout mode
            // is set only on API 28+.
            WindowManager.LayoutParams attributes = window.getAttributes();
            if (i >= 28) {
                getWindow().addFlags(1);
                attributes.layoutInDisplayCutoutMode = 1;
            }
            // Removes window animations.
            attributes.windowAnimations = 0;
            window.setAttributes(attributes);
        }
    }

    /**
     * Clears uiReady first so the setProgress calls below, which fire onProgressChanged, do not
     * save or broadcast. It sets uiReady back at the end. SeekBar clamps any stored value above a
     * bar's maximum.
     */
    public final void updateSettingsUi() {
        this.uiReady = false;
        this.settingsGroup.setVisibility(View.VISIBLE);
        String string = getString(R.string.settings_log_title_top, new Object[]{this.notchTop == 0 ? getString(R.string.settings_value_disabled) : "" + this.notchTop});
        this.topValueText.setText(string);
        this.topSeekBar.setProgress(this.notchTop);
        String string2 = getString(R.string.settings_log_title_width, new Object[]{this.notchSide == 0 ? getString(R.string.settings_value_disabled) : "" + this.notchSide});
        this.sideValueText.setText(string2);
        this.sideSeekBar.setProgress(this.notchSide);
        String string3 = getString(R.string.settings_notch_manual_height) + " : " + (this.notchManualHeight == 0 ? getString(R.string.settings_value_disabled) : "" + this.notchManualHeight);
        this.manualHeightValueText.setText(string3);
        this.manualHeightSeekBar.setProgress(this.notchManualHeight);
        // Side offset only applies to cutouts that are not centered
        if (this.notchPosition != 0) {
            this.sideValueText.setVisibility(View.VISIBLE);
            this.sideSeekBar.setVisibility(View.VISIBLE);
            this.sideGroup.setVisibility(View.VISIBLE);
        } else {
            this.sideValueText.setVisibility(View.GONE);
            this.sideSeekBar.setVisibility(View.GONE);
            this.sideGroup.setVisibility(View.GONE);
        }
        this.uiReady = true;
    }

    /**
     * A tag ending in "_A" adds 1; "_M" or any other tag subtracts 1, because only "_A" is tested
     * for the increment. Example: "settings_log_top_A" resolves the id settings_log_top and raises
     * it by 1. replace removes every occurrence of the suffix, not just the trailing one.
     */
    public void seekbarAdjust(View view) {
        String replace;
        String str = view.getTag().toString();
        boolean endsWith = str.endsWith("_A");
        if (endsWith) {
            replace = str.replace("_A", "");
        } else {
            replace = str.endsWith("_M") ? str.replace("_M", "") : str;
        }
        // The stripped tag must name an existing view id. Otherwise findViewById returns null and
        // getProgress throws.
        SeekBar seekBar = (SeekBar) findViewById(getResources().getIdentifier(replace, "id", getPackageName()));
        int progress = seekBar.getProgress();
        if (endsWith) {
            seekBar.setProgress(progress + 1);
        } else {
            seekBar.setProgress(progress - 1);
        }
        // onStopTrackingTouch is empty, so saving here happens only through onProgressChanged.
        onStopTrackingTouch(seekBar);
    }


    /**
     * Used below API 30, where the decor view's system UI flags hide the bars.
     */
    public void hideLegacySystemUi(Window window) {

        View decorView = window.getDecorView();
        if (decorView != null) {
            decorView.setSystemUiVisibility(5895);
        }
    }
}
