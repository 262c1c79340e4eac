/*
 * Shows and edits the lighting settings of one package, which arrives as the "pkg" intent extra,
 * and saves every change at once through SettingsManager editors. onCreate reads the extras, binds
 * the views and registers the activity as click, check and seek-bar listener. onResume loads the
 * stored values into fields and pushes them into the widgets, keeping updatingUi false so those
 * programmatic checks are not saved back. After that, onCheckedChanged, onClick, onProgressChanged
 * and applyColorToItem write each user change under keys built from pkg. stateSuffix and timeSuffix
 * choose between two parallel sets of type, LED, sides and time values, and
 * updatePreviewVisibility refreshes the preview after each change.
 */
package com.zenravia.aoe.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;
import colorpicker.ColorPickerDialog;
import colorpicker.ColorPickerListener;
import com.bumptech.glide.request.target.PrefKeys;
import com.zenravia.aoe.R;
import com.zenravia.aoe.ui.v.Eo2;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import window.WindowUtils;
import store.PrefsEditor;
import layout.LayoutCallback;
import app.init.SettingsManager;
import prefs.PrefsProvider;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.view.ViewCompat;
import viewcompat.ViewTagMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * One activity serves as the listener for every button, check box, radio and the time seek bar, so
 * each callback tells its source apart by comparing the view with the stored fields.
 */
public class As extends AppCompatActivity
        implements View.OnClickListener,
        ColorPickerListener,
        CompoundButton.OnCheckedChangeListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * Passed as the second argument to ActivityCallback when the emoji launcher is created in the
     * constructor.
     */
    public static final int defaultZero = 0;

    public ImageButton timeZoomButton;
    public SeekBar timeSeekBar;
    public Button doneButton;

    public SwitchCompat enableSwitch;
    /**
     * isBuiltIn is true when pkg is one of the internal keys in onCreate's list. adsTime is only
     * ever set from the "adsTime" extra, and it makes the done button open the purchase screen.
     * isPremium is read again from "p_new" on every resume.
     */
    public boolean isPremium, isBuiltIn, isAnimatedWallpaper, adsTime, isCustomUsers = false;
    public boolean isEnabled, reminderSound, excludeReminder, isPartial;
    /**
     * Set just before the manual time dialog opens, so that onProgressChanged also accepts a
     * progress change that did not come from a touch. It is cleared once a premium change is saved
     * and on every resume.
     */
    public boolean timeDialogPending;
    /**
     * sidesOnlyMode codes used in onCheckedChanged: 0 all, 1 vertical, 2 horizontal, 3 notch or
     * LED, 4 default, 5 text, 6 galaxy, 7 status bar. colorMode codes: 0 waves, 1 one color, 2 two
     * colors, 3 three colors, 4 default, 5 rainbow. lightingEffect codes: 0 normal, 1 blur, 2
     * dashed, 3 default. lepType holds 0 to 13, matching the index of the LED type radio.
     */
    public int holdTime, lightingTime, sidesOnlyMode, colorDialogId,
            colorMode, lepType, lightingEffect;
    public RadioButton defaultLightingTimeOnRadio;
    public RadioButton defaultLightingTimeOffRadio;
    /**
     * lepSize, lepTop, textSize and textTop are kept in pixels. onResume loads them and converts
     * them through dp, but nothing in this class reads them afterwards.
     */
    public int textSize, textTop, lepSize, lepTop, color1Value, color2Value, color3Value;
    public String typeName, pkg, appName, notchType;
    /**
     * The global "type" setting, read on resume with a default of "dashed". The shine and LED
     * branches compare against it to decide whether the default type radio counts as a shine type.
     */
    public String savedType;
    public boolean isS10, isNotch;

    //UI Elements
    public TextView appNameView, appPackageView, ledAlertView, reminderSoundChooser, lightingTimeView;
    public EditText emojiEditText;
    public RelativeLayout containerLayout, oneOnlyLayout;
    public CheckBox oneOnlyCheckBox, edgeCheckBox, emojiCheckBox, excludeReminderCheckBox, reminderSoundCheckBox;
    public ImageView appIconView, colorIconView;
    public LinearLayout typeLedSettingsLayout, frameLayout,
            appTimeLayout, colorPaletteLayout, edgeSettingsLayout, emojiSettingsLayout;
    public Eo2 wallpaperPreview;
    public RadioGroup colorSettingsGroup, sidesOnlyGroup, typeOnOffGroup,
            typeGroup1, typeGroup2, typeGroup3;
    public ScrollView settingScroll;
    /**
     * selectedLepRadio remembers the LED type radio that is currently checked. The fourteen LED
     * radios sit in three separate RadioGroups, which cannot clear each other, so the handler
     * clears the previous radio by hand through this field.
     */
    public RadioButton autoColorRadio, sidesOnlyOnRadio, sidesOnlyOffRadio, selectedLepRadio,
            typeOnRadio, typeOffRadio, sidesOnlyDefaultRadio, sidesOnlyAllRadio, sidesOnlyVerRadio,
            sidesOnlyHorRadio, sidesOnlyNotchRadio, typeDefaultRadio, typeShineRadio, typeLedRadio,
            ledType0Radio, ledType1Radio, ledType2Radio, ledType3Radio, ledType4Radio, ledType5Radio,
            ledType6Radio, ledType7Radio, ledType8Radio, ledType9Radio, ledType10Radio,
            ledType11Radio, ledType12Radio, ledType13Radio, typeTidesRadio, typeGlareRadio,
            typeExpansionRadio, typePulseRadio, typeStableRadio, typeSparkleRadio,
            typeFlickerRadio, typeWormRadio, typeCelebrateRadio, typeFollowRadio,
            lightingEffectDefaultRadio, lightingEffectNormalRadio, lightingEffectBlurRadio, lightingEffectDashedRadio,
            wavesColorRadio, rainbowColorRadio, color1Radio, color2Radio, color3Radio, defaultColorRadio,
            sidesOnlyTextRadio, sidesOnlyLedRadio, sidesOnlyGalaxyRadio, sidesOnlyStatusbarRadio;

    public TextView color1Label;
    public TextView color2Label;
    public TextView color3Label_;

    // Managers
    public SettingsManager settings;

    /**
     * Final, so it can only be assigned in the constructor. It is launched when the emoji field is
     * tapped.
     */
    public final ActivityResultLauncher<Intent> emojiPickerLauncher;

    /**
     * Creates the emoji picker launcher while the activity is being constructed, before any
     * lifecycle callback runs, and keeps it for the whole life of the activity.
     */
    public As() {
        ActivityResultContracts.StartActivityForResult contract = new ActivityResultContracts.StartActivityForResult();
        ActivityCallback callback = new ActivityCallback(this, defaultZero);
        ActivityResultLauncher<Intent> launcher = registerForActivityResult(contract, callback);
        emojiPickerLauncher = launcher;
    }

    /**
     * Sets up the full-screen window, adds the preview view, reads the intent extras, binds every
     * widget and registers listeners. Settings are not read here; settings stays unset until
     * onResume, so nothing in this method writes preferences.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window flags have to be set before setContentView, which is why they come first.
        WindowUtils.setupWindow(getWindow());
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.as);

        Window window = getWindow();
        if (window != null) {
            int i = Build.VERSION.SDK_INT;
            // On API 30 and newer the system bars are controlled through the
            // WindowInsetsController: an animation is attached to both bar types, then the status
            // bars are hidden. Older versions fall back to the legacy system UI visibility bits
            // and window flags.
            if (i >= 30) {
                WindowInsetsController c = InsetsControllerHelper.getInsetsController(window);
                if (c != null) {
                    InsetsAnimationListener callback = new InsetsAnimationListener();
                    int any = InsetsControllerHelper.statusBarsType() | InsetsControllerHelper.navigationBarsType();
                    LinearInterpolator linInterpolator = new LinearInterpolator();
                    c.controlWindowInsetsAnimation(any, -1L, linInterpolator, null, callback);

                    InsetsControllerHelper.setBehaviorTransient(c);
                    InsetsControllerHelper.setAppearanceLight(c);
                    InsetsControllerHelper.hideBars(c, InsetsControllerHelper.statusBarsType());
                    InsetsControllerHelper.clearAppearance(c);
                }
            } else {
                if (getWindow() != null) {
                    getWindow().getDecorView().setSystemUiVisibility(5895);
                    getWindow().addFlags(6816641);
                }
            }

            // Both branches add the same flags, so the result is the same on every API level.
            if (i >= 31) {
                window.addFlags(6816641);
            } else {
                window.addFlags(6816641);
            }

            WindowManager.LayoutParams layoutParams = window.getAttributes();

            // Set the flag to allow content under cutouts
            if (i >= 30) {
                // Lets the content lay out under display cutouts on API 30 and newer; older
                // versions keep their default cutout mode.
                layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
            }

            layoutParams.windowAnimations = 0; // Disable window animations
            window.setAttributes(layoutParams);
        }
        LinearLayout expandedLayout = findViewById(R.id.expanded_layout);
        settingScroll = findViewById(R.id.setting_layout);
        LinearLayout savingProgress = findViewById(R.id.saving_progress);
        frameLayout = findViewById(R.id.frame);
        doneButton = findViewById(R.id.done);
        containerLayout = findViewById(R.id.container);
        // The insets listener on the container is given the expanded layout together with this
        // activity, so that layout can react to window insets.
        LayoutCallback _behaviorNextFrameCallback = new LayoutCallback(this, 3, expandedLayout);
        WeakHashMap tempslay = ViewTagMap.tags;
        ViewCompat.setOnApplyWindowInsetsListener(containerLayout, _behaviorNextFrameCallback);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // The title is set to a single space and hidden, which keeps the toolbar without any
            // visible title text.
            String defaultValue = " ";
            getSupportActionBar().setTitle(defaultValue);
            boolean setTitleOnToolbar = false;
            getSupportActionBar().setDisplayShowTitleEnabled(setTitleOnToolbar);
        }

        // The preview is added over the whole container and starts INVISIBLE. Only
        // updatePreviewVisibility shows it, after the stored settings have been loaded in
        // onResume.
        wallpaperPreview = new Eo2(this);
        wallpaperPreview.setBackgroundColor(0);
        wallpaperPreview.setId(R.id.foreground_setting);
        wallpaperPreview.setTag("wallpaper");
        FrameLayout.LayoutParams wallPaperLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        wallpaperPreview.setPending(pkg, "", false);
        containerLayout.addView(wallpaperPreview, wallPaperLayoutParams);
        wallpaperPreview.setVisibility(View.INVISIBLE);

        // Both suffixes start empty, which selects the default (not "on") settings set. They have
        // to be non-null before any load method calls equals on them.
        stateSuffix = "";
        timeSuffix = "";

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        isAnimatedWallpaper = getIntent().getBooleanExtra("AnimatedWallpaper", false);
        isCustomUsers = getIntent().getBooleanExtra("customUsers", false);
        if (getIntent().hasExtra("adsTime")) {
            adsTime = getIntent().getBooleanExtra("adsTime", false);
        }

        // A missing "pkg" extra becomes the empty string, so the many pkg.equals and key-building
        // calls below never see null.
        pkg = getIntent().getStringExtra("pkg") != null ? getIntent().getStringExtra("pkg") : "";
        appName = getIntent().getStringExtra("name");
        // An animated-wallpaper session always edits the "st_on" set, because stateSuffix is
        // switched before anything is loaded.
        if (isAnimatedWallpaper) {
            stateSuffix = "st_on";
            if (wallpaperPreview != null) {
                wallpaperPreview.setIsOnLockForPreview(false);
            }
        }
        sidesOnlyGroup = findViewById(R.id.sides_only_on_off);
        colorIconView = findViewById(R.id.color);
        typeOnOffGroup = findViewById(R.id.type_on_off);
        typeGroup1 = findViewById(R.id.type_group1);
        typeGroup2 = findViewById(R.id.type_group2);
        typeGroup3 = findViewById(R.id.type_group3);
        appIconView = findViewById(R.id.icon);
        typeLedSettingsLayout = findViewById(R.id.type_led_settings);
        reminderSoundChooser = findViewById(R.id.choose_reminder_sound);
        ledAlertView = findViewById(R.id.led_alert);
        doneButton = findViewById(R.id.done);
        // The alert text is put together from four resource strings joined by " @ " and " -> "
        // separators.
        ledAlertView.setText(getString(R.string.size) + " @ " + getString(R.string.edge_lighting) + " -> " + getString(R.string.cat_lighting) + " -> " + getString(R.string.sides_only));
        // Internal keys that stand in for features instead of installed packages. When pkg matches
        // one, a localized feature name replaces the app name from the intent.
        String[] builtInList = {"runHeadset", "runCharge", "wallpaper", "flash", "music", "calls", "recent_apps"};
        HashSet<String> builtInSet = new HashSet<>(Arrays.asList(builtInList));
        appPackageView = findViewById(R.id.apppackage);
        appNameView = findViewById(R.id.app_name);
        enableSwitch = findViewById(R.id.enable);
        oneOnlyLayout = findViewById(R.id.enable_oneonly_layout);
        oneOnlyCheckBox = findViewById(R.id.enable_oneonly);
        appTimeLayout = findViewById(R.id.app_time);
        timeSeekBar = findViewById(R.id.timeSeekBar);
        timeZoomButton = findViewById(R.id.timeSeekBarZoom);
        lightingTimeView = findViewById(R.id.lightingtime);

        autoColorRadio = findViewById(R.id.colors_auto);
        edgeSettingsLayout = findViewById(R.id.edgeSettings);
        emojiSettingsLayout = findViewById(R.id.emojiSettings);
        colorSettingsGroup = findViewById(R.id.colorSettings);
        colorPaletteLayout = findViewById(R.id.colorPalate);
        wavesColorRadio = findViewById(R.id.colors_waves);
        rainbowColorRadio = findViewById(R.id.colors_rainbow);
        color1Radio = findViewById(R.id.colors_1);
        color2Radio = findViewById(R.id.colors_2);
        color3Radio = findViewById(R.id.colors_3);
        defaultColorRadio = findViewById(R.id.colors_default);
        color1View = findViewById(R.id.appColor1);
        color2View = findViewById(R.id.appColor2);
        color3View = findViewById(R.id.appColor3);
        color1Label = findViewById(R.id.choose_color1_lable);
        color2Label = findViewById(R.id.choose_color2_lable);
        color3Label_ = findViewById(R.id.choose_color3_lable);
        emojiEditText = findViewById(R.id.emojiEditText);
        edgeCheckBox = findViewById(R.id.enable_edge);
        emojiCheckBox = findViewById(R.id.enable_emoji);
        excludeReminderCheckBox = findViewById(R.id.exclude_reminder);
        reminderSoundCheckBox = findViewById(R.id.reminder_sound);
        typeOnRadio = findViewById(R.id.type_on);
        typeOffRadio = findViewById(R.id.type_off);
        sidesOnlyOnRadio = findViewById(R.id.sides_only_on);
        sidesOnlyOffRadio = findViewById(R.id.sides_only_off);
        typeDefaultRadio = findViewById(R.id.type_default);
        typeShineRadio = findViewById(R.id.type_shine);
        typeLedRadio = findViewById(R.id.type_led);
        ledType0Radio = findViewById(R.id.type_led0);
        ledType1Radio = findViewById(R.id.type_led1);
        ledType2Radio = findViewById(R.id.type_led2);
        ledType3Radio = findViewById(R.id.type_led3);
        ledType4Radio = findViewById(R.id.type_led4);
        ledType5Radio = findViewById(R.id.type_led5);
        ledType6Radio = findViewById(R.id.type_led6);
        ledType7Radio = findViewById(R.id.type_led7);
        ledType8Radio = findViewById(R.id.type_led8);
        ledType9Radio = findViewById(R.id.type_led9);
        ledType10Radio = findViewById(R.id.type_led10);
        ledType11Radio = findViewById(R.id.type_led11);
        ledType12Radio = findViewById(R.id.type_led12);
        ledType13Radio = findViewById(R.id.type_led13);
        typeTidesRadio = findViewById(R.id.type_tides);
        typeGlareRadio = findViewById(R.id.type_glare);
        typeExpansionRadio = findViewById(R.id.type_expansion);
        typePulseRadio = findViewById(R.id.type_pulse);
        typeStableRadio = findViewById(R.id.type_stable);
        typeSparkleRadio = findViewById(R.id.type_sparkle);
        typeFlickerRadio = findViewById(R.id.type_flicker);
        typeWormRadio = findViewById(R.id.type_worm);
        typeCelebrateRadio = findViewById(R.id.type_celebrate);
        typeFollowRadio = findViewById(R.id.type_follow);
        sidesOnlyDefaultRadio = findViewById(R.id.sides_only_default);
        sidesOnlyGalaxyRadio = findViewById(R.id.sides_only_galaxy);
        sidesOnlyStatusbarRadio = findViewById(R.id.sides_only_statusbar);
        sidesOnlyAllRadio = findViewById(R.id.sides_only_all);
        sidesOnlyVerRadio = findViewById(R.id.sides_only_ver);
        sidesOnlyHorRadio = findViewById(R.id.sides_only_hor);
        sidesOnlyTextRadio = findViewById(R.id.sides_only_text);
        sidesOnlyNotchRadio = findViewById(R.id.sides_only_notch);
        sidesOnlyLedRadio = findViewById(R.id.sides_only_led);
        lightingEffectDefaultRadio = findViewById(R.id.lighting_effect_default);
        lightingEffectNormalRadio = findViewById(R.id.lighting_effect_normal);
        lightingEffectBlurRadio = findViewById(R.id.lighting_effect_blure);
        lightingEffectDashedRadio = findViewById(R.id.lighting_effect_dashed);
        View divider1 = findViewById(R.id.settings_divider1);
        View divider2 = findViewById(R.id.settings_divider2);
        View divider3 = findViewById(R.id.settings_divider3);
        defaultLightingTimeOnRadio = findViewById(R.id.default_lighting_time_on);
        defaultLightingTimeOffRadio = findViewById(R.id.default_lighting_time_off);
        appPackageView.setText(pkg);
        isBuiltIn = builtInSet.contains(pkg);
        if (isBuiltIn) {
            switch (pkg) {
                case "wallpaper":
                    appName = getString(R.string.run_wallpaper);
                    break;
                case "recent_apps":
                    appName = getString(R.string.run_recent_apps);
                    break;
                case "calls":
                    appName = getString(R.string.run_calls);
                    break;
                case "music":
                    appName = getString(R.string.run_music);
                    break;
                case "flash":
                    appName = getString(R.string.run_flash);
                    break;
                case "runHeadset":
                    appName = getString(R.string.run_headset);
                    break;
                case "runCharge":
                    appName = getString(R.string.run_charge);
                    break;
            }
            // Built-in entries show a fixed label in place of their internal key in the package
            // field.
            appPackageView.setText("AOE");
        }
        // The three dividers are hidden for built-in entries and for the animated wallpaper
        // screen.
        if (isBuiltIn || isAnimatedWallpaper) {
            divider1.setVisibility(View.GONE);
            divider2.setVisibility(View.GONE);
            divider3.setVisibility(View.GONE);
        }
        appNameView.setText(appName);
        // For the app's own package the enable switch is locked, and the name and package texts
        // swap places.
        if (pkg.equals("com.zenravia.aoe")) {
            enableSwitch.setEnabled(false);
            appNameView.setText("AOE");
            appPackageView.setText(appName);
        }
        // Listener registration comes after all views have been bound. The handlers fire only
        // later, once onResume has set updatingUi to true, because onCheckedChanged ignores every
        // change while that flag is false.
        doneButton.setOnClickListener(this);
        reminderSoundChooser.setOnClickListener(this);
        appNameView.setOnClickListener(this);
        colorIconView.setOnClickListener(this);
        color1View.setOnClickListener(this);
        color2View.setOnClickListener(this);
        color3View.setOnClickListener(this);
        emojiEditText.setOnClickListener(this);
        defaultLightingTimeOnRadio.setOnCheckedChangeListener(this);
        defaultLightingTimeOffRadio.setOnCheckedChangeListener(this);
        enableSwitch.setOnCheckedChangeListener(this);
        oneOnlyCheckBox.setOnCheckedChangeListener(this);
        autoColorRadio.setOnCheckedChangeListener(this);
        wavesColorRadio.setOnCheckedChangeListener(this);
        rainbowColorRadio.setOnCheckedChangeListener(this);
        color1Radio.setOnCheckedChangeListener(this);
        color2Radio.setOnCheckedChangeListener(this);
        color3Radio.setOnCheckedChangeListener(this);
        edgeCheckBox.setOnCheckedChangeListener(this);
        emojiCheckBox.setOnCheckedChangeListener(this);
        excludeReminderCheckBox.setOnCheckedChangeListener(this);
        reminderSoundCheckBox.setOnCheckedChangeListener(this);
        defaultColorRadio.setOnCheckedChangeListener(this);
        timeZoomButton.setOnClickListener(this);
        timeSeekBar.setOnSeekBarChangeListener(this);
        typeDefaultRadio.setOnCheckedChangeListener(this);
        sidesOnlyOnRadio.setOnCheckedChangeListener(this);
        sidesOnlyOffRadio.setOnCheckedChangeListener(this);
        typeOnRadio.setOnCheckedChangeListener(this);
        typeOffRadio.setOnCheckedChangeListener(this);
        typeShineRadio.setOnCheckedChangeListener(this);
        typeLedRadio.setOnCheckedChangeListener(this);
        ledType1Radio.setOnCheckedChangeListener(this);
        ledType2Radio.setOnCheckedChangeListener(this);
        ledType3Radio.setOnCheckedChangeListener(this);
        ledType4Radio.setOnCheckedChangeListener(this);
        ledType5Radio.setOnCheckedChangeListener(this);
        ledType6Radio.setOnCheckedChangeListener(this);
        ledType7Radio.setOnCheckedChangeListener(this);
        ledType8Radio.setOnCheckedChangeListener(this);
        ledType9Radio.setOnCheckedChangeListener(this);
        ledType10Radio.setOnCheckedChangeListener(this);
        ledType11Radio.setOnCheckedChangeListener(this);
        ledType12Radio.setOnCheckedChangeListener(this);
        ledType13Radio.setOnCheckedChangeListener(this);
        ledType0Radio.setOnCheckedChangeListener(this);
        typeTidesRadio.setOnCheckedChangeListener(this);
        typeSparkleRadio.setOnCheckedChangeListener(this);
        typeGlareRadio.setOnCheckedChangeListener(this);
        typeExpansionRadio.setOnCheckedChangeListener(this);
        typePulseRadio.setOnCheckedChangeListener(this);
        typeStableRadio.setOnCheckedChangeListener(this);
        typeFlickerRadio.setOnCheckedChangeListener(this);
        typeWormRadio.setOnCheckedChangeListener(this);
        typeCelebrateRadio.setOnCheckedChangeListener(this);
        typeFollowRadio.setOnCheckedChangeListener(this);
        sidesOnlyDefaultRadio.setOnCheckedChangeListener(this);
        sidesOnlyGalaxyRadio.setOnCheckedChangeListener(this);
        sidesOnlyStatusbarRadio.setOnCheckedChangeListener(this);
        sidesOnlyAllRadio.setOnCheckedChangeListener(this);
        sidesOnlyVerRadio.setOnCheckedChangeListener(this);
        sidesOnlyHorRadio.setOnCheckedChangeListener(this);
        sidesOnlyNotchRadio.setOnCheckedChangeListener(this);
        sidesOnlyTextRadio.setOnCheckedChangeListener(this);
        sidesOnlyLedRadio.setOnCheckedChangeListener(this);
        lightingEffectDefaultRadio.setOnCheckedChangeListener(this);
        lightingEffectNormalRadio.setOnCheckedChangeListener(this);
        lightingEffectBlurRadio.setOnCheckedChangeListener(this);
        lightingEffectDashedRadio.setOnCheckedChangeListener(this);
        // defaultLightingTimeOnRadio was already registered above. Registering it again sets the
        // same listener, so it changes nothing.
        defaultLightingTimeOnRadio.setOnCheckedChangeListener(this);
    }

    public View color1View;
    public View color2View;
    public View color3View;

    /**
     * Sends each clicked view to its action: color dialogs, the manual time list, the emoji
     * picker, the reminder sound screen or the done button. Views that are not matched are
     * ignored.
     */
    @Override
    public void onClick(View v) {
        DialogFragment newFragment;
        // The color swatch icon and the first palette swatch open the same dialog with id 1.
        // applyColorToItem receives that id back and uses it to decide which of the three colors to
        // update.
        if (v == color1View || v == colorIconView) {
            String[] dialogText = {getString(R.string.choose_color), getString(R.string.choose), getString(R.string.cancel)};
            // The last argument is true for non-premium users. The dialog still opens, but
            // applyColorToItem later keeps a non-premium choice only as holdColor.
            newFragment = ColorPickerDialog.newInstance(pkg, 1, dialogText[0], dialogText[1], dialogText[2], color1Value, !isPremium);
            newFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.AlertDialogCustom);
            // Fragments are never shown while the activity is finishing, because showing one then
            // can fail.
            if (!isFinishing()) newFragment.show(getFragmentManager(), "0");
        } else if (v == color2View) {
            String[] dialogText = {getString(R.string.choose_color), getString(R.string.choose), getString(R.string.cancel)};
            newFragment = ColorPickerDialog.newInstance(pkg, 2, dialogText[0], dialogText[1], dialogText[2], color2Value, !isPremium);
            newFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.AlertDialogCustom);
            if (!isFinishing()) newFragment.show(getFragmentManager(), "0");
        } else if (v == color3View) {
            String[] dialogText = {getString(R.string.choose_color), getString(R.string.choose), getString(R.string.cancel)};
            newFragment = ColorPickerDialog.newInstance(pkg, 3, dialogText[0], dialogText[1], dialogText[2], color3Value, !isPremium);
            newFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.AlertDialogCustom);
            if (!isFinishing()) newFragment.show(getFragmentManager(), "0");
        } else if (v == timeZoomButton) {
            // Choosing the time by hand is premium-only; others are sent to the purchase screen
            // and no dialog opens.
            if (!isPremium) {
                openPurchaseScreen(false);
                return;
            }
            timeDialogPending = true;
            SeekBar timeInput = this.timeSeekBar;
            ArrayList<CharSequence> timeValues = new ArrayList<>();
            // The list covers every whole second from 5 up to the seek bar maximum, and the last
            // entry reads "always". For example, sec 125 gives (125 % 3600) / 60 = 2 and 125 % 60
            // = 5, so the entry is "2 minute and 5 second". Sec 42 has min_num 0, so the entry is
            // "42 second".
            final int min = 5, max = timeInput.getMax();
            for (int sec = min; sec <= max; sec++) {
                String timeText;
                if (sec == max) {
                    timeText = getString(R.string.emoji_always);
                } else {
                    int min_num = (sec % 3600) / 60;
                    int sec_num = (sec % 60);
                    timeText = (min_num > 0 ? min_num + " minute and " : "") + sec_num + " second";
                }
                timeValues.add(timeText);
            }
            CharSequence[] timeValuesArray = timeValues.toArray(new String[timeValues.size()]);
            AlertDialog.Builder dialogTime = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
            dialogTime.setTitle("Select value manually");

            // The item listener receives the same labels and the seek bar, so a picked entry can
            // be turned back into a progress value. That change then reaches onProgressChanged
            // because timeDialogPending is true.
            DialogInterface.OnClickListener selectTime = new TimeItemClickListener(this, timeValues, timeInput, 1);
            dialogTime.setItems(timeValuesArray, selectTime);
            Dialog timeDialog = dialogTime.create();
            DialogInterface.OnShowListener selectOnClick = new DialogShowListener(this, 0);
            timeDialog.setOnShowListener(selectOnClick);
            if (!isFinishing()) timeDialog.show();
        } else if (v == emojiEditText) {
            Intent emojiPickerIntent = new Intent(this, EmojiPickerActivity.class);
            // The emoji picker result goes back through the ActivityCallback registered in the
            // constructor.
            emojiPickerLauncher.launch(emojiPickerIntent, null);
        } else if (v == reminderSoundChooser) {
            // Opens the sound chooser with pkg as the "prefex" extra, so the chosen sound belongs
            // to this package.
            Intent intent = new Intent(this, Sv.class);
            intent.putExtra("picker", "1");
            intent.putExtra("prefex", pkg);
            startActivity(intent);
        } else if (v == doneButton) {
            // With adsTime set, the done button opens the purchase screen. Otherwise it only shows
            // a green bold "saved" toast, because every change has already been committed when it
            // was made.
            if (adsTime) {
                openPurchaseScreen(false);
            } else {
                String theText = getString(R.string.saved);
                String theId = "#6BDB79";
                String toShow = "<font color='" + theId + "' ><b>" + theText + "</b></font>";
                Spanned toShowSpan = Html.fromHtml(toShow, 0);
                Toast reminderToast = Toast.makeText(this, toShowSpan, Toast.LENGTH_LONG);
                reminderToast.show();
            }
        }
    }

    /**
     * Tries to read the primary color of the target package's theme and, on success, makes it
     * color 1 in one-color mode. In autoMode it uses the theme of the launcher activity; otherwise
     * it uses the theme of the whole application. If no color is found in auto mode, it calls
     * itself once more with the application theme.
     */
    public final void applyAppThemeColor(boolean autoMode) {
        try {
            PackageManager packageManager = getPackageManager();
            Resources res = packageManager.getResourcesForApplication(pkg);
            // The attribute id is looked up by name inside the other package's resources, because
            // its own colorPrimary attribute has an id that this app does not know. getIdentifier
            // gives 0 when the name is absent, and the framework attribute in index 1 then serves
            // as the fallback.
            int somAttName = res.getIdentifier("colorPrimary", "attr", pkg);
            int androidAttrName = android.R.attr.colorPrimary;
            int[] values = {somAttName, androidAttrName};
            Resources.Theme targetTheme = res.newTheme();

            if (autoMode) {
                // theme of the app's launcher activity
                Intent intent = packageManager.getLaunchIntentForPackage(pkg);
                // A package without a launch intent gives a null intent here. The exception that
                // follows is absorbed by the catch, so the method silently does nothing.
                ComponentName component = intent.getComponent();
                ActivityInfo ai = packageManager.getActivityInfo(component, 0);
                targetTheme.applyStyle(ai.theme, false);
            } else {
                // theme defined for the whole application
                ApplicationInfo ai = packageManager.getApplicationInfo(pkg, PackageManager.GET_META_DATA);
                targetTheme.applyStyle(ai.theme, false);
            }

            // -1 is the value meaning "not found": when neither attribute is set, the nested
            // getColor calls return it.
            int defaultVal = -1;
            TypedArray layoutAlias = targetTheme.obtainStyledAttributes(values);
            // app's own colorPrimary, else the framework one
            int theColor = layoutAlias.getColor(0, layoutAlias.getColor(1, defaultVal));
            layoutAlias.recycle();

            if (theColor != defaultVal) {
                color1Value = theColor;
                color1View.setBackgroundColor(theColor);
                colorIconView.setImageTintList(ColorStateList.valueOf(color1Value));
                // The color and the color count are saved with separate editors and commits, so
                // color 1 is already stored even if the second commit fails.
                PrefsEditor colorEditor = settings.createValues();
                colorEditor.putInt(pkg + "1", color1Value);
                colorEditor.commit();
                PrefsEditor colorNumEditor = settings.createValues();
                colorNumEditor.putInt(pkg + "_colornum", 1);
                colorNumEditor.commit();
                return;
            }
            // fallbackColorTried limits the retry to one level. The auto-color radio resets the
            // flag before each attempt, so every selection of that radio can retry once.
            if (!fallbackColorTried) {
                fallbackColorTried = true;
                applyAppThemeColor(false);
            }
        } catch (Exception | OutOfMemoryError e) {
            // the color could not be read from the other app
        }
    }

    public boolean fallbackColorTried;

    /**
     * Starts the purchase activity for a result: request code 1010 when isVoice is true (the time
     * seek bar path) and 1011 for every other caller.
     */
    public final void openPurchaseScreen(boolean isVoice) {
        Intent payActivityIntent = new Intent(this, SaPur.class);
        int purchase_requestCode = isVoice ? 1010 : 1011;
        startActivityForResult(payActivityIntent, purchase_requestCode);
    }

    /**
     * Handles a color chosen in one of the three dialogs. The dialog id and the color are always
     * saved first as colordialogid and holdColor, for premium and free users alike. Only for
     * premium users is the color then applied to its swatch and stored under the numbered key;
     * free users are sent to the purchase screen.
     */
    @Override
    public final void applyColorToItem(int dialogId, int color, String key) {
        colorDialogId = dialogId;
        PrefsEditor dialogEditor = settings.createValues();
        dialogEditor.putInt(pkg + "colordialogid", dialogId);
        dialogEditor.commit();
        PrefsEditor holdEditor = settings.createValues();
        holdEditor.putInt(pkg + "holdColor", color);
        holdEditor.commit();
        // The in-memory colorNValue changes even for free users, so the next dialog for that slot
        // opens with the last picked color until onResume reloads the stored one.
        if (colorDialogId == 1) {
            color1Value = color;
            if (isPremium) {
                color1View.setBackgroundColor(color);
                PrefsEditor colorEditor = settings.createValues();
                colorEditor.putInt(PrefKeys.keyFor(new StringBuilder(), pkg, "1"), color1Value);
                colorEditor.commit();
                colorIconView.setImageTintList(ColorStateList.valueOf(color1Value));
                // Picking color 1 while the default color mode is active switches to the one-color
                // radio. Its check handler then saves colornum 1 and updates the palette layout.
                if (colorMode == 4) {
                    color1Radio.setChecked(true);
                }
            }
        } else if (colorDialogId == 2) {
            color2Value = color;
            if (isPremium) {
                color2View.setBackgroundColor(color);
                PrefsEditor colorEditor = settings.createValues();
                colorEditor.putInt(PrefKeys.keyFor(new StringBuilder(), pkg, "2"), color2Value);
                colorEditor.commit();
            }
        } else if (colorDialogId == 3) {
            color3Value = color;
            if (isPremium) {
                color3View.setBackgroundColor(color);
                PrefsEditor colorEditor = settings.createValues();
                colorEditor.putInt(PrefKeys.keyFor(new StringBuilder(), pkg, "3"), color3Value);
                colorEditor.commit();
            }
        }
        // updatePreviewVisibility reapplies the settings, so the preview shows the color that was
        // just stored.
        if (isPremium) {
            updatePreviewVisibility();
            return;
        }
        openPurchaseScreen(false);
    }

    /**
     * Only the purchase screen's result (request code 1010 or 1011) with RESULT_OK is acted on:
     * premium is turned on in memory and through the settings object, and the done button is hidden.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 1010 || requestCode == 1011) && resultCode == RESULT_OK) {
            isPremium = true;
            PrefKeys.putBoolean(settings, "p_new", true);
            doneButton.setVisibility(View.GONE);
        }
    }

    /**
     * Handles every compound button in the screen. While updatingUi is false the method returns at
     * once, so the widget updates that load and refresh methods make are never written back. The
     * enable switch and the four check boxes are handled in both states. Every other button is
     * handled only when it becomes checked, and the final else handles the few buttons whose
     * unchecking matters.
     */
    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!updatingUi) {
            return;
        }
        if (buttonView == null) return;
        if (buttonView == enableSwitch) {
            if (isChecked) {
                isEnabled = true;
                frameLayout.setVisibility(View.VISIBLE);
                oneOnlyLayout.setVisibility(View.VISIBLE);
                appTimeLayout.setVisibility(View.VISIBLE);
                colorSettingsGroup.setVisibility(View.VISIBLE);
                colorPaletteLayout.setVisibility(View.VISIBLE);
                edgeSettingsLayout.setVisibility(View.VISIBLE);
                emojiSettingsLayout.setVisibility(View.VISIBLE);
                edgeCheckBox.setVisibility(View.VISIBLE);
                emojiCheckBox.setVisibility(View.VISIBLE);
                excludeReminderCheckBox.setVisibility(View.VISIBLE);
                reminderSoundCheckBox.setVisibility(View.VISIBLE);
                reminderSoundChooser.setVisibility(View.VISIBLE);
                // Enabling adds pkg to the stored enabled list and notifies the settings manager.
                // Disabling removes it and resets and hides the preview without calling
                // updatePreviewVisibility.
                updateEnabledApps(pkg, true);
                updatePreviewVisibility();
            } else {
                isEnabled = false;
                updateEnabledApps(pkg, false);
                if (wallpaperPreview != null) {
                    wallpaperPreview.reset2();
                }
                if (wallpaperPreview != null) {
                    wallpaperPreview.setVisibility(View.INVISIBLE);
                }
            }
        } else if (buttonView == oneOnlyCheckBox) {
            // The one-only box keeps pkg in a separate partial list, handled by updatePartialApps.
            if (isChecked) {
                updatePartialApps(pkg, true);
            } else {
                updatePartialApps(pkg, false);
            }
        } else if (buttonView == edgeCheckBox) {
            if (isChecked) {
                // isEdge is one of the three conditions in updatePreviewVisibility. Turning it on
                // refreshes the preview; turning it off only hides the edge settings and leaves
                // the preview as it was.
                isEdge = true;
                edgeSettingsLayout.setVisibility(View.VISIBLE);
                updatePreviewVisibility();
            } else {
                isEdge = false;
                edgeSettingsLayout.setVisibility(View.GONE);
            }
            String prefAdd = "isedge";
            savePreference(isEdge, PrefKeys.keyFor(new StringBuilder(), pkg, prefAdd));
        } else if (buttonView == emojiCheckBox) {
            if (isChecked) {
                isEmojiRain = true;
                emojiSettingsLayout.setVisibility(View.VISIBLE);
            } else {
                isEmojiRain = false;
                emojiSettingsLayout.setVisibility(View.GONE);
            }
            String prefAdd = "_isEmojiRain";
            savePreference(isEmojiRain, PrefKeys.keyFor(new StringBuilder(), pkg, prefAdd));

        } else if (buttonView == excludeReminderCheckBox) {
            if (isChecked) excludeReminder = true;
            else excludeReminder = false;
            String prefAdd = "_excludeFromReminder";
            savePreference(excludeReminder, PrefKeys.keyFor(new StringBuilder(), pkg, prefAdd));

        } else if (buttonView == reminderSoundCheckBox) {
            if (isChecked) reminderSound = true;
            else reminderSound = false;
            String prefAdd = "_isReminderSound";
            savePreference(reminderSound, PrefKeys.keyFor(new StringBuilder(), pkg, prefAdd));

        } else if (isChecked) {
            String prefname;
            if (buttonView == defaultColorRadio) {
                colorMode = 4;
                colorPaletteLayout.setVisibility(View.GONE);
                color1View.setVisibility(View.GONE);
                color2View.setVisibility(View.GONE);
                color3View.setVisibility(View.GONE);
                color1Label.setVisibility(View.GONE);
                color2Label.setVisibility(View.GONE);
                color3Label_.setVisibility(View.GONE);
                prefname = "_colornum";
                savePreference(colorMode, PrefKeys.keyFor(new StringBuilder(), pkg, prefname));
            } else if (buttonView == wavesColorRadio) {
                colorMode = 0;
                colorPaletteLayout.setVisibility(View.GONE);
                color1View.setVisibility(View.GONE);
                color2View.setVisibility(View.GONE);
                color3View.setVisibility(View.GONE);
                color1Label.setVisibility(View.GONE);
                color2Label.setVisibility(View.GONE);
                color3Label_.setVisibility(View.GONE);
                prefname = "_colornum";
                savePreference(colorMode, PrefKeys.keyFor(new StringBuilder(), pkg, prefname));
            } else if (buttonView == rainbowColorRadio) {
                colorMode = 5;
                colorPaletteLayout.setVisibility(View.GONE);
                color1View.setVisibility(View.GONE);
                color2View.setVisibility(View.GONE);
                color3View.setVisibility(View.GONE);
                color1Label.setVisibility(View.GONE);
                color2Label.setVisibility(View.GONE);
                color3Label_.setVisibility(View.GONE);
                prefname = "_colornum";
                savePreference(colorMode, PrefKeys.keyFor(new StringBuilder(), pkg, prefname));
            } else if (buttonView == autoColorRadio) {
                // Auto color turns on one-color mode and reads color 1 from the target package's
                // theme right away. When that works, applyAppThemeColor has already saved colornum
                // 1 before this branch saves the same value.
                colorMode = 1;
                fallbackColorTried = false;
                applyAppThemeColor(true);
                colorPaletteLayout.setVisibility(View.VISIBLE);
                color1View.setVisibility(View.VISIBLE);
                color2View.setVisibility(View.GONE);
                color3View.setVisibility(View.GONE);

                color1Label.setVisibility(View.VISIBLE);
                color2Label.setVisibility(View.GONE);
                color3Label_.setVisibility(View.GONE);
                prefname = "_colornum";
                savePreference(colorMode, PrefKeys.keyFor(new StringBuilder(), pkg, prefname));
            } else if (buttonView == color1Radio) {
                colorMode = 1;
                colorPaletteLayout.setVisibility(View.VISIBLE);
                color1View.setVisibility(View.VISIBLE);
                color2View.setVisibility(View.GONE);
                color3View.setVisibility(View.GONE);

                color1Label.setVisibility(View.VISIBLE);
                color2Label.setVisibility(View.GONE);
                color3Label_.setVisibility(View.GONE);
                prefname = "_colornum";
                savePreference(colorMode, PrefKeys.keyFor(new StringBuilder(), pkg, prefname));
            } else if (buttonView == color2Radio) {
                colorMode = 2;
                colorPaletteLayout.setVisibility(View.VISIBLE);
                color1View.setVisibility(View.VISIBLE);
                color2View.setVisibility(View.VISIBLE);
                color3View.setVisibility(View.GONE);

                color1Label.setVisibility(View.VISIBLE);
                color2Label.setVisibility(View.VISIBLE);
                color3Label_.setVisibility(View.GONE);
                prefname = "_colornum";
                savePreference(colorMode, PrefKeys.keyFor(new StringBuilder(), pkg, prefname));
            } else if (buttonView == color3Radio) {
                colorMode = 3;
                colorPaletteLayout.setVisibility(View.VISIBLE);
                color1View.setVisibility(View.VISIBLE);
                color2View.setVisibility(View.VISIBLE);
                color3View.setVisibility(View.VISIBLE);

                color1Label.setVisibility(View.VISIBLE);
                color2Label.setVisibility(View.VISIBLE);
                color3Label_.setVisibility(View.VISIBLE);
                prefname = "_colornum";
                savePreference(colorMode, PrefKeys.keyFor(new StringBuilder(), pkg, prefname));
            } else if (buttonView == typeShineRadio) {
                // The shine type is shown only on the notch sides mode, so that radio is checked
                // here. Its own handler runs recursively while updatingUi is still true and saves
                // sides mode 3. Waves, rainbow, two and three colors are disabled for this type
                // and enabled again by the unchecked branch.
                String shineName = "shine";
                typeName = shineName;
                // The default type radio counts as a shine type only when the global saved type
                // starts with "shine".
                boolean isDefault = savedType.startsWith("shine") ? typeDefaultRadio.isChecked() : false;
                if (!sidesOnlyNotchRadio.isChecked() ||
                        !isDefault) {
                    sidesOnlyNotchRadio.setChecked(true);
                }
                wavesColorRadio.setEnabled(false);
                rainbowColorRadio.setEnabled(false);
                color2Radio.setEnabled(false);
                color3Radio.setEnabled(false);

                if (!sidesOnlyNotchRadio.isChecked()) {
                    sidesOnlyNotchRadio.setChecked(true);
                }
                prefname = "_type";
                savePreference(typeName, PrefKeys.keyFor(new StringBuilder().append(pkg), stateSuffix, prefname));
            } else if (buttonView == typeLedRadio) {
                // The LED type requires the LED sides radio, and the two handlers check each
                // other. The recursion stops because checking a radio that is already checked does
                // not fire its listener again.
                String ledShine = "shine_led";
                typeName = ledShine;
                if (!sidesOnlyLedRadio.isChecked() || !savedType.equals(ledShine) || !typeDefaultRadio.isChecked()) {
                    sidesOnlyLedRadio.setChecked(true);
                }
                wavesColorRadio.setEnabled(false);
                rainbowColorRadio.setEnabled(false);
                color2Radio.setEnabled(false);
                color3Radio.setEnabled(false);

                if (!sidesOnlyLedRadio.isChecked()) {
                    sidesOnlyLedRadio.setChecked(true);
                }
                typeLedSettingsLayout.setVisibility(View.VISIBLE);
                prefname = "_type";
                savePreference(typeName, PrefKeys.keyFor(new StringBuilder().append(pkg), stateSuffix, prefname));
            } else if (buttonView == ledType0Radio) {
                // Each of the fourteen LED radios stores its index as lepType, for example
                // ledType5Radio stores 0b101 = 5. It then clears the radio that was checked
                // before, because the radios are spread over three groups. That clearing fires
                // this method with isChecked false, which none of the unchecked cases handle.
                lepType = 0;
                prefname = "_lep_type";
                savePreference(lepType, PrefKeys.keyFor(new StringBuilder().append(pkg), stateSuffix, prefname));
                if (selectedLepRadio != null) {
                    selectedLepRadio.setChecked(false);
                }
                selectedLepRadio = ledType0Radio;
            } else if (buttonView == ledType1Radio) {
                lepType = 1;
                prefname = "_lep_type";
                savePreference(lepType, PrefKeys.keyFor(new StringBuilder().append(pkg), stateSuffix, prefname));
                if (selectedLepRadio != null) {
                    selectedLepRadio.setChecked(false);
                }
                selectedLepRadio = ledType1Radio;
            } else if (buttonView == ledType2Radio) {
                lepType = 0b10;
                prefname = "_lep_type";
                savePreference(lepType, PrefKeys.keyFor(new StringBuilder().append(pkg), stateSuffix, prefname));
                if (selectedLepRadio != null) {
                    selectedLepRadio.setChecked(false);
                }
                selectedLepRadio = ledType2Radio;
            } else if (buttonView == ledType3Radio) {
                lepType = 0b11;
                prefname = "_lep_type";
                savePreference(lepType, PrefKeys.keyFor(new StringBuilder().append(pkg), stateSuffix, prefname));
                if (selectedLepRadio != null) {
                    selectedLepRadio.setChecked(false);
                }
                selectedLepRadio = ledType3Radio;
            } else if (buttonView == ledType4Radio) {
                lepType = 0b100;
                prefname = "_lep_type";
                savePreference(lepType, PrefKeys.keyFor(new StringBuilder().append(pkg), stateSuffix, prefname));
                if (selectedLepRadio != null) {
                    selectedLepRadio.setChecked(false);
                }
                selectedLepRadio = ledType4Radio;
            } else if (buttonView == ledType5Radio) {
                lepType = 0b101;
                prefname = "_lep_type";
                savePreference(lepType, PrefKeys.keyFor(new StringBuilder().append(pkg), stateSuffix, prefname));
                if (selectedLepRadio != null) {
                    selectedLepRadio.setChecked(false);
                }
                selectedLepRadio = ledType5Radio;
            } else if (buttonView == ledType6Radio) {
                lepType = 0b110;
                prefname = "_lep_type";
                savePreference(lepType, PrefKeys.keyFor(new StringBuilder().append(pkg), stateSuffix, prefname));
                if (selectedLepRadio != null) {
                    selectedLepRadio.setChecked(false);
                }
                selectedLepRadio = ledType6Radio;
            } else if (buttonView == ledType7Radio) {
                lepType = 0b111;
                prefname = "_lep_type";
                savePreference(lepType, PrefKeys.keyFor(new StringBuilder().append(pkg), stateSuffix, prefname));
                if (selectedLepRadio != null) {
                    selectedLepRadio.setChecked(false);
                }
                selectedLepRadio = ledType7Radio;
            } else if (buttonView == ledType8Radio) {
                lepType = 0b1000;
                prefname = "_lep_type";
                savePreference(lepType, PrefKeys.keyFor(new StringBuilder().append(pkg), stateSuffix, prefname));
                if (selectedLepRadio != null) {
                    selectedLepRadio.setChecked(false);
                }
                selectedLepRadio = ledType8Radio;
            } else if (buttonView == ledType9Radio) {
                lepType = 0b1001;
                prefname = "_lep_type";
                savePreference(lepType, PrefKeys.keyFor(new StringBuilder().append(pkg), stateSuffix, prefname));
                if (selectedLepRadio != null) {
                    selectedLepRadio.setChecked(false);
                }
                selectedLepRadio = ledType9Radio;
            } else if (buttonView == ledType10Radio) {
                lepType = 0b1010;
                prefname = "_lep_type";
                savePreference(lepType, PrefKeys.keyFor(new StringBuilder().append(pkg), stateSuffix, prefname));
                if (selectedLepRadio != null) {
                    selectedLepRadio.setChecked(false);
                }
                selectedLepRadio = ledType10Radio;
            } else if (buttonView == ledType11Radio) {
                lepType = 0b1011;
                prefname = "_lep_type";
                savePreference(lepType, PrefKeys.keyFor(new StringBuilder().append(pkg), stateSuffix, prefname));
                if (selectedLepRadio != null) {
                    selectedLepRadio.setChecked(false);
                }
                selectedLepRadio = ledType11Radio;
            } else if (buttonView == ledType12Radio) {
                lepType = 0b1100;
                prefname = "_lep_type";
                savePreference(lepType, PrefKeys.keyFor(new StringBuilder().append(pkg), stateSuffix, prefname));
                if (selectedLepRadio != null) {
                    selectedLepRadio.setChecked(false);
                }
                selectedLepRadio = ledType12Radio;
            } else if (buttonView == ledType13Radio) {
                lepType = 0b1101;
                prefname = "_lep_type";
                savePreference(lepType, PrefKeys.keyFor(new StringBuilder().append(pkg), stateSuffix, prefname));
                if (selectedLepRadio != null) {
                    selectedLepRadio.setChecked(false);
                }
                selectedLepRadio = ledType13Radio;
            } else if (buttonView == typeDefaultRadio) {
                typeName = "default";
                prefname = "_type";
                savePreference(typeName, PrefKeys.keyFor(new StringBuilder().append(pkg), stateSuffix, prefname));

            } else if (buttonView == typeTidesRadio) {
                typeName = "tides";
                prefname = "_type";
                savePreference(typeName, PrefKeys.keyFor(new StringBuilder().append(pkg), stateSuffix, prefname));

            } else if (buttonView == typeSparkleRadio) {
                typeName = "sparkle";
                prefname = "_type";
                savePreference(typeName, PrefKeys.keyFor(new StringBuilder().append(pkg), stateSuffix, prefname));

            } else if (buttonView == typeStableRadio) {
                typeName = "stable";
                prefname = "_type";
                savePreference(typeName, PrefKeys.keyFor(new StringBuilder().append(pkg), stateSuffix, prefname));

            } else if (buttonView == typeGlareRadio) {
                typeName = "glare";
                prefname = "_type";
                savePreference(typeName, PrefKeys.keyFor(new StringBuilder().append(pkg), stateSuffix, prefname));

            } else if (buttonView == typeExpansionRadio) {
                typeName = "expansion";
                prefname = "_type";
                savePreference(typeName, PrefKeys.keyFor(new StringBuilder().append(pkg), stateSuffix, prefname));

            } else if (buttonView == typePulseRadio) {
                typeName = "pulse";
                prefname = "_type";
                savePreference(typeName, PrefKeys.keyFor(new StringBuilder().append(pkg), stateSuffix, prefname));

            } else if (buttonView == typeFlickerRadio) {
                typeName = "flicker";
                prefname = "_type";
                savePreference(typeName, PrefKeys.keyFor(new StringBuilder().append(pkg), stateSuffix, prefname));

            } else if (buttonView == typeWormRadio) {
                typeName = "worm";
                prefname = "_type";
                savePreference(typeName, PrefKeys.keyFor(new StringBuilder().append(pkg), stateSuffix, prefname));

            } else if (buttonView == typeCelebrateRadio) {
                typeName = "celebrate";
                prefname = "_type";
                savePreference(typeName, PrefKeys.keyFor(new StringBuilder().append(pkg), stateSuffix, prefname));

            } else if (buttonView == typeFollowRadio) {
                typeName = "follow";
                prefname = "_type";
                savePreference(typeName, PrefKeys.keyFor(new StringBuilder().append(pkg), stateSuffix, prefname));

            } else if (buttonView == sidesOnlyOnRadio) {
                stateSuffix = "st_on";
                updatingUi = false;
                typeOnRadio.setChecked(true);
                loadSidesOnlyMode(true);
                loadTypeSettings(true);
                updateSidesOnlyRadios(true);
                updateTypeRadios(true);
                updatingUi = true;
                sidesOnlyGalaxyRadio.setVisibility(View.GONE);
                sidesOnlyStatusbarRadio.setVisibility(View.VISIBLE);
                if (wallpaperPreview != null) {
                    wallpaperPreview.setIsOnLockForPreview(false);
                }
            } else if (buttonView == defaultLightingTimeOnRadio) {
                // The time suffix changes the key that onProgressChanged writes the time to
                // ("_time" or "_time_on"). The stored time for that set is loaded and the label is
                // refreshed from it.
                timeSuffix = "_on";
                loadSidesOnlyMode(true);
                lightingTime = settings.getInt(pkg + "_time_on", settings.getInt("default_time_on", settings.getInt("default_time", 8)));
                updateTimeText(true);
            } else if (buttonView == sidesOnlyOffRadio) {
                stateSuffix = "";
                updatingUi = false;
                typeOffRadio.setChecked(true);
                loadSidesOnlyMode(true);
                loadTypeSettings(true);
                updateSidesOnlyRadios(true);
                updateTypeRadios(true);
                updatingUi = true;
                sidesOnlyGalaxyRadio.setVisibility(View.VISIBLE);
                sidesOnlyStatusbarRadio.setVisibility(View.GONE);
                if (wallpaperPreview != null) {
                    wallpaperPreview.setIsOnLockForPreview(true);
                }
            } else if (buttonView == typeOnRadio) {
                stateSuffix = "st_on";
                updatingUi = false;
                sidesOnlyOnRadio.setChecked(true);
                loadTypeSettings(true);
                loadSidesOnlyMode(true);
                updateTypeRadios(true);
                updateSidesOnlyRadios(true);
                updatingUi = true;
                sidesOnlyGalaxyRadio.setVisibility(View.GONE);
                sidesOnlyStatusbarRadio.setVisibility(View.VISIBLE);
                if (wallpaperPreview != null) {
                    wallpaperPreview.setIsOnLockForPreview(false);
                }
            } else if (buttonView == typeOffRadio) {
                stateSuffix = "";
                updatingUi = false;
                sidesOnlyOffRadio.setChecked(true);
                loadTypeSettings(true);
                loadSidesOnlyMode(true);
                updateTypeRadios(true);
                updateSidesOnlyRadios(true);
                updatingUi = true;
                sidesOnlyGalaxyRadio.setVisibility(View.VISIBLE);
                sidesOnlyStatusbarRadio.setVisibility(View.GONE);
                if (wallpaperPreview != null) {
                    wallpaperPreview.setIsOnLockForPreview(true);
                }
            } else if (buttonView == sidesOnlyDefaultRadio) {
                // Default sides mode ends the LED type unless the global saved type is itself
                // "shine_led"; the type then returns to default.
                sidesOnlyMode = 0b100;
                prefname = "_sidesOnlyy";
                savePreference(sidesOnlyMode, PrefKeys.keyFor(new StringBuilder().append(pkg), stateSuffix, prefname));
                if (typeLedRadio.isChecked() && !savedType.equals("shine_led")) {
                    typeDefaultRadio.setChecked(true);
                }
            } else if (buttonView == sidesOnlyAllRadio) {
                // Modes that shine and LED types do not use switch the type to "follow". That is
                // also done when the default type stands for a shine type through the global saved
                // type. The follow radio's handler saves "follow" recursively before this mode is
                // saved.
                sidesOnlyMode = 0;
                if (typeShineRadio.isChecked() || typeLedRadio.isChecked() || (savedType.startsWith("shine") ? typeDefaultRadio.isChecked() : false)) {
                    typeFollowRadio.setChecked(true);
                }
                prefname = "_sidesOnlyy";
                savePreference(sidesOnlyMode, PrefKeys.keyFor(new StringBuilder().append(pkg), stateSuffix, prefname));
            } else if (buttonView == sidesOnlyGalaxyRadio) {
                final int sidesModeGalaxy = 0b110;
                sidesOnlyMode = sidesModeGalaxy;
                if (typeShineRadio.isChecked() || typeLedRadio.isChecked() || (savedType.startsWith("shine") ? typeDefaultRadio.isChecked() : false)) {
                    typeFollowRadio.setChecked(true);
                }
                prefname = "_sidesOnlyy";
                savePreference(sidesOnlyMode, PrefKeys.keyFor(new StringBuilder().append(pkg), stateSuffix, prefname));
            } else if (buttonView == sidesOnlyStatusbarRadio) {
                final int sidesModeStatusbar = 0b111;
                sidesOnlyMode = sidesModeStatusbar;
                if (typeShineRadio.isChecked() || typeLedRadio.isChecked() || (savedType.startsWith("shine") ? typeDefaultRadio.isChecked() : false)) {
                    typeFollowRadio.setChecked(true);
                }
                prefname = "_sidesOnlyy";
                savePreference(sidesOnlyMode, PrefKeys.keyFor(new StringBuilder().append(pkg), stateSuffix, prefname));
            } else if (buttonView == sidesOnlyVerRadio) {
                sidesOnlyMode = 1;
                if (typeShineRadio.isChecked() || typeLedRadio.isChecked() || (savedType.startsWith("shine") ? typeDefaultRadio.isChecked() : false)) {
                    typeFollowRadio.setChecked(true);
                }
                prefname = "_sidesOnlyy";
                savePreference(sidesOnlyMode, PrefKeys.keyFor(new StringBuilder().append(pkg), stateSuffix, prefname));
            } else if (buttonView == sidesOnlyHorRadio) {
                final int sidesModeHorizontal = 0b10;
                sidesOnlyMode = sidesModeHorizontal;
                if (typeShineRadio.isChecked() || typeLedRadio.isChecked() || (savedType.startsWith("shine") ? typeDefaultRadio.isChecked() : false)) {
                    typeFollowRadio.setChecked(true);
                }
                prefname = "_sidesOnlyy";
                savePreference(sidesOnlyMode, PrefKeys.keyFor(new StringBuilder().append(pkg), stateSuffix, prefname));
            } else if (buttonView == sidesOnlyNotchRadio) {
                // Notch and LED sides modes both store 3. updateSidesOnlyRadios later tells them
                // apart by whether typeName ends with "_led".
                final int sidesModeNotch = 0b11;
                sidesOnlyMode = sidesModeNotch;
                prefname = "_sidesOnlyy";
                savePreference(sidesOnlyMode, PrefKeys.keyFor(new StringBuilder().append(pkg), stateSuffix, prefname));
            } else if (buttonView == sidesOnlyTextRadio) {
                final int sidesModeText = 0b101;
                sidesOnlyMode = sidesModeText;
                if (typeShineRadio.isChecked() || typeLedRadio.isChecked() || (savedType.startsWith("shine") ? typeDefaultRadio.isChecked() : false)) {
                    typeFollowRadio.setChecked(true);
                }
                prefname = "_sidesOnlyy";
                savePreference(sidesOnlyMode, PrefKeys.keyFor(new StringBuilder().append(pkg), stateSuffix, prefname));
                // The text and LED sides modes show the alert that points to the size setting. The
                // unchecked branch hides it again once neither is checked.
                ledAlertView.setVisibility(View.VISIBLE);
            } else if (buttonView == sidesOnlyLedRadio) {
                final int sidesModeLedRadio = 0b11;
                sidesOnlyMode = sidesModeLedRadio;
                prefname = "_sidesOnlyy";
                savePreference(sidesOnlyMode, PrefKeys.keyFor(new StringBuilder().append(pkg), stateSuffix, prefname));
                if (!typeLedRadio.isChecked()) {
                    typeLedRadio.setChecked(true);
                }
                ledAlertView.setVisibility(View.VISIBLE);
            } else if (buttonView == lightingEffectDefaultRadio) {
                // Lighting effect keys do not pass stateSuffix, so one value is shared by both
                // settings sets.
                lightingEffect = 0b11;
                prefname = "_lightingEffect";
                savePreference(lightingEffect, PrefKeys.keyFor(new StringBuilder(), pkg, prefname));
            } else if (buttonView == lightingEffectNormalRadio) {
                lightingEffect = 0;
                prefname = "_lightingEffect";
                savePreference(lightingEffect, PrefKeys.keyFor(new StringBuilder(), pkg, prefname));
            } else if (buttonView == lightingEffectBlurRadio) {
                lightingEffect = 1;
                prefname = "_lightingEffect";
                savePreference(lightingEffect, PrefKeys.keyFor(new StringBuilder(), pkg, prefname));
            } else if (buttonView == lightingEffectDashedRadio) {
                lightingEffect = 0b10;
                prefname = "_lightingEffect";
                savePreference(lightingEffect, PrefKeys.keyFor(new StringBuilder(), pkg, prefname));
            }
            // Runs after every checked change that reaches this branch. A sides mode of 6 hides
            // the preview, as does a disabled or edge-less configuration.
            updatePreviewVisibility();
        } else {

            // A button that is being unchecked fires before or after its replacement is checked,
            // so the alert is hidden only when neither text nor LED mode is checked any more.
            if ((buttonView == sidesOnlyTextRadio || buttonView == sidesOnlyLedRadio) &&
                    !sidesOnlyTextRadio.isChecked() &&
                    !sidesOnlyLedRadio.isChecked()) {
                ledAlertView.setVisibility(View.GONE);
            }

            if (buttonView == typeLedRadio) {
                typeLedSettingsLayout.setVisibility(View.GONE);
            } else if (buttonView == defaultLightingTimeOnRadio) {
                timeSuffix = "";
                loadSidesOnlyMode(true);
                lightingTime = settings.getInt(pkg + "_time", settings.getInt("default_time", 8));
                updateTimeText(true);
            }
            // The color radios that the shine and LED types disabled are enabled again only when
            // neither type is checked.
            if ((buttonView == typeShineRadio || buttonView == typeLedRadio) &&
                    !typeShineRadio.isChecked() &&
                    !typeLedRadio.isChecked()) {
                wavesColorRadio.setEnabled(true);
                rainbowColorRadio.setEnabled(true);
                color2Radio.setEnabled(true);
                color3Radio.setEnabled(true);
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Shows and saves the seek bar time for user drags and for dialog picks. Progress below 2 is
     * raised to 2, so progress 0 or 1 is saved and shown as 2 seconds, and 600 is shown as
     * "always". Premium users save it as the lighting time; others keep it only as holdTime.
     */
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser && !timeDialogPending) {
            return;
        }
        final int sec = progress < 0b10 ? 0b10 : progress;
        String str = sec == 600 ? getString(R.string.lighting_time) + " " + getString(R.string.emoji_always)
                : getString(R.string.lighting_time) + " " + sec + " " + getString(R.string.sec);
        lightingTimeView.setText(str);
        if (isPremium) {
            timeDialogPending = false;
            lightingTime = sec;
            String prefAdd = "_time";
            PrefsEditor timeEditor = settings.createValues();
            // The key is pkg, "_time" and timeSuffix joined, for example pkg "x" in the "on" set
            // gives "x_time_on". onResume reads that same key when timeSuffix is not empty.
            timeEditor.putInt(pkg + prefAdd + timeSuffix, lightingTime);
            timeEditor.commit();
            return;
        }
        holdTime = sec;
        String prefAdd = "timeHolded";
        PrefsEditor holdEditor = settings.createValues();
        holdEditor.putInt(PrefKeys.keyFor(new StringBuilder(), pkg, prefAdd), holdTime);
        holdEditor.commit();
    }

    /**
     * When a free user lets go of the bar, it snaps back to the saved lightingTime. The label is
     * rebuilt and the purchase screen opens with isVoice true, so request code 1010.
     */
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        if (isPremium) {
            return;
        }

        int sec = lightingTime;
        seekBar.setProgress(sec);
        String str = sec == 600 ? getString(R.string.lighting_time) + " " + getString(R.string.emoji_always)
                : getString(R.string.lighting_time) + " " + sec + " " + getString(R.string.sec);
        lightingTimeView.setText(str);
        openPurchaseScreen(true);
    }

    /**
     * Loads every stored value for pkg and pushes it into the widgets. Settings are first created
     * here, so the handlers can only write after the first resume. updatingUi stays false through
     * the widget updates and is set true only at the end. Display and visibility rules that depend
     * on the device, premium state and launch mode are applied again on each resume.
     */
    @Override
    public final void onResume() {
        super.onResume();
        settings = PrefsProvider.getSettings(getApplicationContext());
        isPremium = settings.getBoolean("p_new", false);
        int pixels4 = dpToPx(4.0f);
        settings.getInt("st_thickness", pixels4);

        float dpDefault48 = 48.0f;
        int pixels48 = dpToPx(dpDefault48);
        float dpDefault15 = 15.0f;
        int pixels15 = dpToPx(dpDefault15);
        // Sizes are stored both as pixels and as dp floats, and the dp value wins when present. At
        // density 2.0, "lepSize" defaults to 48 dp = 96 px; the dp default is 96 / 2 = 48, which
        // converts back to 96 px.
        lepSize = settings.getInt("lepSize", pixels48);
        lepTop = settings.getInt("lepTop", pixels15);

        float dpDefaultLepSize = lepSize / getResources().getDisplayMetrics().density;
        lepSize = dpToPx(settings.getFloat("lepSize_dp", dpDefaultLepSize));
        float dpDefaultLepTop = lepTop / getResources().getDisplayMetrics().density;
        lepTop = dpToPx(settings.getFloat("lepTop_dp", dpDefaultLepTop));

        // Text size and top default to 26 and 15 and are treated as pixels. At density 2.0, 26
        // becomes a 13 dp default, which converts back to 26 px.
        int textSizeIntDefault = 26;
        textSize = settings.getInt("textSize", textSizeIntDefault);
        int textTopIntDefault = 15;
        textTop = settings.getInt("textTop", textTopIntDefault);

        float dpDefaultFontSize = textSize / getResources().getDisplayMetrics().density;
        textSize = dpToPx(settings.getFloat("textSize_dp", dpDefaultFontSize));
        float dpDefaultTopSize = textTop / getResources().getDisplayMetrics().density;
        textTop = dpToPx(settings.getFloat("textTop_dp", dpDefaultTopSize));
        isNotch = settings.getBoolean("isnotch", false);

        settings.getInt("notchTop", 0);
        settings.getInt("notchhight", 75);
        settings.getBoolean("userCanPee", true);

        isS10 = settings.getBoolean("isS10", false);

        notchType = settings.getString("st_notchType", "o");

        // The emoji field is filled here only when emoji rain is set, and isEmojiRain holds the
        // value from the previous resume at this point. loadEmojiName is called again
        // unconditionally further down.
        if (isEmojiRain) {
            loadEmojiName();
        }

        // Without a notch, the shine type and the notch sides mode are hidden. This is repeated
        // after the device checks below, because those checks can make the shine radio visible
        // again.
        if (!isNotch) {
            typeShineRadio.setVisibility(View.GONE);
            sidesOnlyNotchRadio.setVisibility(View.GONE);
        }

        updatingUi = false;

        // The enabled list is one comma-separated string. Java's split drops the trailing empty
        // entry, so the default gives a single placeholder entry. Built-in entries and custom-user
        // sessions are always treated as enabled.
        String[] enabledApps = settings.getString("enabledApps_string", "dumy09,").split(",");
        HashSet<String> hashSetEnabledApps = new HashSet<>(Arrays.asList(enabledApps));
        isEnabled = hashSetEnabledApps.contains(pkg) || isBuiltIn || isCustomUsers;
        String[] enabledAppsPartialy = settings.getString("enabledAppsPartialy_string", "dumy09,").split(",");
        HashSet<String> partialHashSetEnabledApps = new HashSet<>(Arrays.asList(enabledAppsPartialy));
        isPartial = partialHashSetEnabledApps.contains(pkg);

        isPremium = settings.getBoolean("p_new", false);

        excludeReminder = PrefKeys.booleanFor(new StringBuilder(), pkg, "_excludeFromReminder", settings, false);
        boolean reminderSoundDefault = settings.getBoolean("isReminderSound", false);
        reminderSound = PrefKeys.booleanFor(new StringBuilder(), pkg, "_isReminderSound", settings, reminderSoundDefault);

        // Per-package values fall back to global defaults: color mode 4 (default), sides mode 4,
        // lighting effect 3 and type "default". The fallback colors are parsed from the global
        // color strings.
        colorMode = PrefKeys.intFor(new StringBuilder(), pkg, "_colornum", settings, 4);

        String color1Name = settings.getString("color1", "#42a5f5");
        String color2Name = settings.getString("color2", "#00BCD4");
        String color3Name = settings.getString("color3", "#00ff24");

        color1Value = settings.getInt(PrefKeys.keyFor(new StringBuilder(), pkg, "1"), Color.parseColor(color1Name));
        color2Value = settings.getInt(PrefKeys.keyFor(new StringBuilder(), pkg, "2"), Color.parseColor(color2Name));
        color3Value = settings.getInt(PrefKeys.keyFor(new StringBuilder(), pkg, "3"), Color.parseColor(color3Name));
        settings.getInt(pkg + "holdColor", 0);
        colorDialogId = PrefKeys.intFor(new StringBuilder(), pkg, "colordialogid", settings, 1);

        holdTime = PrefKeys.intFor(new StringBuilder(), pkg, "timeHolded", settings, 50505050);

        savedType = settings.getString("type", "dashed");
        typeName = PrefKeys.stringFor(new StringBuilder(), pkg, "_type", settings, "default");

        int lepTypeDefault = settings.getInt("lep_type", 0);
        lepType = PrefKeys.intFor(new StringBuilder(), pkg, "lep_type", settings, lepTypeDefault);

        sidesOnlyMode = PrefKeys.intFor(new StringBuilder(), pkg, "_sidesOnlyy", settings, 4);
        lightingEffect = PrefKeys.intFor(new StringBuilder(), pkg, "_lightingEffect", settings, 3);

        final boolean isedge = settings.getBoolean("isedge", true);
        // Animated wallpaper sessions default to edge off when the package has no stored value;
        // other packages inherit the global "isedge".
        isEdge = settings.getBoolean(PrefKeys.keyFor(new StringBuilder(), pkg, "isedge"), isAnimatedWallpaper ? false : isedge);
        boolean emojiRainDefault = settings.getBoolean("isEmojiRain", false);
        isEmojiRain = PrefKeys.booleanFor(new StringBuilder(), pkg, "_isEmojiRain", settings, emojiRainDefault);
        String emoji_name = settings.getString("emoji_name", "emoji_2764");
        settings.getString(pkg + "emoji_name", emoji_name);

        // Loads type and sides mode for the current stateSuffix. The false argument leaves
        // updatingUi false after each call.
        loadTypeSettings(false);
        loadSidesOnlyMode(false);

        updatingUi = false;

        int defaultTimeValue = settings.getInt("default_time", 8);
        int defaultOnTime = settings.getInt("default_time_on", defaultTimeValue);
        // In the "on" time set, the default comes from "default_time_on", which itself falls back
        // to "default_time" (8).
        if (!timeSuffix.equals("")) {
            lightingTime = settings.getInt(pkg + "_time_on", defaultOnTime);
        } else {
            lightingTime = settings.getInt(pkg + "_time", defaultTimeValue);
        }

        updatingUi = true;

        // Free users see the premium drawable as the seek bar thumb.
        if (!isPremium) {
            Drawable premium = getResources().getDrawable(R.drawable.premium);
            timeSeekBar.setThumb(premium);
        }

        // The shine type is shown on S10 devices or when the notch type is "o" or "others", and
        // hidden for any other notch type.
        if (!isS10 && !notchType.equals("o") && !notchType.equals("others")) {
            typeShineRadio.setVisibility(View.GONE);
        } else {
            typeShineRadio.setVisibility(View.VISIBLE);
        }
        if (!isNotch) {
            typeShineRadio.setVisibility(View.GONE);
            sidesOnlyNotchRadio.setVisibility(View.GONE);
        }

        loadEmojiName();

        updatingUi = false;

        appNameView.setText(appName);

        String realPkg = pkg;
        // Builds the label of the text sides mode as the resource prefix, ": " and a short name.
        // For example, pkg "calls" gives "prefix: Call". Installed packages use their application
        // label, and if the package lookup failed the label stays the raw pkg.
        StringBuilder sidesOnlyText = new StringBuilder();
        String prefixAddOn = getString(R.string.sides_only_text);
        sidesOnlyText.append(prefixAddOn).append(": ");
        String sidesOnlyTextAddition = pkg;
        PackageManager packageManager = getApplicationContext().getPackageManager();

        ApplicationInfo ai = null;
        try {
            ai = packageManager.getApplicationInfo(realPkg, PackageManager.GET_META_DATA);
        } catch (final Exception e) {
        }

        String[] builtInList = {"truecharge", "falsecharge", "runCharge", "runHeadset", "music", "calls", "recent_apps", "null", "always_literary", "wallpaper", "flash"};
        HashSet<String> builtInSet = new HashSet<>(Arrays.asList(builtInList));

        if (builtInSet.contains(realPkg)) {
            switch (realPkg) {
                case "truecharge":
                    sidesOnlyTextAddition = "Charging";
                    break;
                case "falsecharge":
                    sidesOnlyTextAddition = "Full";
                    break;
                case "runCharge":
                    sidesOnlyTextAddition = "Charge";
                    break;
                case "runHeadset":
                    sidesOnlyTextAddition = "Headset";
                    break;
                case "recent_apps":
                    sidesOnlyTextAddition = "Recent";
                    break;
                case "calls":
                    sidesOnlyTextAddition = "Call";
                    break;
                case "music":
                    sidesOnlyTextAddition = "Music";
                    break;
                // The remaining keys in the list ("null", "always_literary", "wallpaper", "flash")
                // all show "AOE".
                default:
                    sidesOnlyTextAddition = "AOE";
                    break;
            }
        } else if (ai != null) {
            sidesOnlyTextAddition = packageManager.getApplicationLabel(ai).toString();
        }
        sidesOnlyText.append(sidesOnlyTextAddition);
        sidesOnlyTextRadio.setText(sidesOnlyText.toString());
        // Checks the radio for the stored color mode and shows as many swatches as the mode uses.
        // Checking happens while updatingUi is false, so nothing is saved again. A mode outside 0
        // to 5 leaves all color radios unchecked.
        if (colorMode == 4) {
            defaultColorRadio.setChecked(true);
            colorPaletteLayout.setVisibility(View.GONE);
            color1View.setVisibility(View.GONE);
            color2View.setVisibility(View.GONE);
            color3View.setVisibility(View.GONE);
            color1Label.setVisibility(View.GONE);
            color2Label.setVisibility(View.GONE);
            color3Label_.setVisibility(View.GONE);
        } else if (colorMode == 0b101) {
            rainbowColorRadio.setChecked(true);
            colorPaletteLayout.setVisibility(View.GONE);
            color1View.setVisibility(View.GONE);
            color2View.setVisibility(View.GONE);
            color3View.setVisibility(View.GONE);
        } else if (colorMode == 0) {
            wavesColorRadio.setChecked(true);
            colorPaletteLayout.setVisibility(View.GONE);
            color1View.setVisibility(View.GONE);
            color2View.setVisibility(View.GONE);
            color3View.setVisibility(View.GONE);
            color1Label.setVisibility(View.GONE);
            color2Label.setVisibility(View.GONE);
            color3Label_.setVisibility(View.GONE);
        } else if (colorMode == 1) {
            color1Radio.setChecked(true);
            colorPaletteLayout.setVisibility(View.VISIBLE);
            color1View.setVisibility(View.VISIBLE);
            color2View.setVisibility(View.GONE);
            color3View.setVisibility(View.GONE);

            color1Label.setVisibility(View.VISIBLE);
            color2Label.setVisibility(View.GONE);
            color3Label_.setVisibility(View.GONE);
        } else if (colorMode == 0b10) {
            color2Radio.setChecked(true);
            colorPaletteLayout.setVisibility(View.VISIBLE);
            color1View.setVisibility(View.VISIBLE);
            color2View.setVisibility(View.VISIBLE);
            color3View.setVisibility(View.GONE);

            color1Label.setVisibility(View.VISIBLE);
            color2Label.setVisibility(View.VISIBLE);
            color3Label_.setVisibility(View.GONE);
        } else if (colorMode == 0b11) {
            color3Radio.setChecked(true);
            colorPaletteLayout.setVisibility(View.VISIBLE);
            color1View.setVisibility(View.VISIBLE);
            color2View.setVisibility(View.VISIBLE);
            color3View.setVisibility(View.VISIBLE);
            color1Label.setVisibility(View.VISIBLE);
            color2Label.setVisibility(View.VISIBLE);
            color3Label_.setVisibility(View.VISIBLE);
        }
        color1View.setBackgroundColor(color1Value);
        color2View.setBackgroundColor(color2Value);
        color3View.setBackgroundColor(color3Value);
        colorIconView.setImageTintList(ColorStateList.valueOf(color1Value));
        enableSwitch.setChecked(isEnabled);
        oneOnlyCheckBox.setChecked(isPartial);
        emojiCheckBox.setChecked(isEmojiRain);
        excludeReminderCheckBox.setChecked(excludeReminder);
        reminderSoundCheckBox.setChecked(reminderSound);
        edgeCheckBox.setChecked(isEdge);
        // The launch mode decides which controls exist. The animated wallpaper screen drops the
        // per-app switches, time and auto color and always offers galaxy, LED and shine. Custom
        // users keep everything except enable, one-only, auto color and the package name. Built-in
        // entries keep only color and edge settings.
        if (isAnimatedWallpaper) {
            appNameView.setVisibility(View.VISIBLE);
            appPackageView.setVisibility(View.VISIBLE);
            colorSettingsGroup.setVisibility(View.VISIBLE);
            colorPaletteLayout.setVisibility(View.VISIBLE);
            edgeSettingsLayout.setVisibility(View.VISIBLE);
            enableSwitch.setVisibility(View.GONE);
            oneOnlyCheckBox.setVisibility(View.GONE);
            edgeCheckBox.setVisibility(View.VISIBLE);
            emojiCheckBox.setVisibility(View.GONE);
            excludeReminderCheckBox.setVisibility(View.GONE);
            reminderSoundCheckBox.setVisibility(View.GONE);
            reminderSoundChooser.setVisibility(View.GONE);
            emojiSettingsLayout.setVisibility(View.GONE);
            appTimeLayout.setVisibility(View.GONE);
            timeSeekBar.setVisibility(View.GONE);
            timeZoomButton.setVisibility(View.GONE);
            autoColorRadio.setVisibility(View.GONE);
            sidesOnlyTextRadio.setVisibility(View.GONE);
            sidesOnlyGroup.setVisibility(View.GONE);
            typeOnOffGroup.setVisibility(View.GONE);
            sidesOnlyGalaxyRadio.setVisibility(View.VISIBLE);
            sidesOnlyLedRadio.setVisibility(View.VISIBLE);
            typeShineRadio.setVisibility(View.VISIBLE);
            typeLedRadio.setVisibility(View.VISIBLE);
        } else if (isCustomUsers) {
            appNameView.setVisibility(View.VISIBLE);
            appPackageView.setVisibility(View.GONE);
            autoColorRadio.setVisibility(View.GONE);
            enableSwitch.setVisibility(View.GONE);
            oneOnlyCheckBox.setVisibility(View.GONE);
            appTimeLayout.setVisibility(View.VISIBLE);
            colorSettingsGroup.setVisibility(View.VISIBLE);
            colorPaletteLayout.setVisibility(View.VISIBLE);
            edgeSettingsLayout.setVisibility(View.VISIBLE);
            emojiSettingsLayout.setVisibility(View.VISIBLE);
            edgeCheckBox.setVisibility(View.VISIBLE);
            emojiCheckBox.setVisibility(View.VISIBLE);
            excludeReminderCheckBox.setVisibility(View.VISIBLE);
            reminderSoundCheckBox.setVisibility(View.VISIBLE);
            reminderSoundChooser.setVisibility(View.VISIBLE);
        } else if (isBuiltIn) {
            appNameView.setVisibility(View.VISIBLE);
            appPackageView.setVisibility(View.VISIBLE);
            colorSettingsGroup.setVisibility(View.VISIBLE);
            colorPaletteLayout.setVisibility(View.VISIBLE);
            edgeSettingsLayout.setVisibility(View.VISIBLE);
            enableSwitch.setVisibility(View.GONE);
            oneOnlyCheckBox.setVisibility(View.GONE);
            edgeCheckBox.setVisibility(View.GONE);
            emojiCheckBox.setVisibility(View.GONE);
            excludeReminderCheckBox.setVisibility(View.GONE);
            reminderSoundCheckBox.setVisibility(View.GONE);
            reminderSoundChooser.setVisibility(View.GONE);
            emojiSettingsLayout.setVisibility(View.GONE);
            appTimeLayout.setVisibility(View.GONE);
            timeSeekBar.setVisibility(View.GONE);
            timeZoomButton.setVisibility(View.GONE);
            autoColorRadio.setVisibility(View.GONE);
        } else if (isEnabled) {
            oneOnlyLayout.setVisibility(View.VISIBLE);
        } else {
            oneOnlyLayout.setVisibility(View.INVISIBLE);
        }
        // These run after the mode branches and so decide the final visibility of the edge and
        // emoji panels, whatever a branch above set.
        if (isEdge) {
            edgeSettingsLayout.setVisibility(View.VISIBLE);
        } else {
            edgeSettingsLayout.setVisibility(View.GONE);
        }
        if (isEmojiRain) {
            emojiSettingsLayout.setVisibility(View.VISIBLE);
        } else {
            emojiSettingsLayout.setVisibility(View.GONE);
        }
        timeDialogPending = false;
        if (isEdge) {
            edgeSettingsLayout.setVisibility(View.VISIBLE);
        } else {
            edgeSettingsLayout.setVisibility(View.GONE);
        }
        if (isEmojiRain) {
            emojiSettingsLayout.setVisibility(View.VISIBLE);
        } else {
            emojiSettingsLayout.setVisibility(View.GONE);
        }
        // Exactly one lighting effect radio is checked when the value is 0 to 3; any other value
        // leaves all four unchecked.
        lightingEffectDefaultRadio.setChecked(lightingEffect == 0b11);
        lightingEffectNormalRadio.setChecked(lightingEffect == 0);
        lightingEffectBlurRadio.setChecked(lightingEffect == 1);
        lightingEffectDashedRadio.setChecked(lightingEffect == 0b10);
        // Each refresh is called with false, so updatingUi stays false until it is set to true
        // explicitly below.
        updateTypeRadios(false);
        updateSidesOnlyRadios(false);
        updateTimeText(false);
        updatingUi = true;
        if (isPremium) {
            doneButton.setVisibility(View.GONE);
        } else {
            doneButton.setVisibility(View.VISIBLE);
        }
        doneButton.setVisibility(View.GONE);
        try {
            // Packages that are not installed, such as built-in keys, fall back to this app's own
            // icon.
            Drawable appIcon = getPackageManager().getApplicationIcon(pkg);
            appIconView.setImageDrawable(appIcon);
        } catch (PackageManager.NameNotFoundException e) {
            try {
                Drawable defaultIcon = getPackageManager().getApplicationIcon("com.zenravia.aoe");
                appIconView.setImageDrawable(defaultIcon);
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        updatePreviewVisibility();
    }

    /**
     * Reloads typeName and lepType for the active stateSuffix. The "on" set falls back to the
     * default set's values, and "on_lep_type" falls back to "lep_type", so an untouched "on" set
     * looks like the default one. Saving is off during the load and is then set to the caller's
     * argument.
     */
    public final void loadTypeSettings(boolean dontResetUi) {
        updatingUi = false;
        int lepTypeDefault = settings.getInt("lep_type", 0);
        int onLepTypeDefault = settings.getInt("on_lep_type", lepTypeDefault);
        if (!stateSuffix.equals("")) {
            String typeDefault = settings.getString(pkg + "_type", "default");
            typeName = PrefKeys.stringFor(new StringBuilder(), pkg, "st_on_type", settings, typeDefault);
            lepType = PrefKeys.intFor(new StringBuilder(), pkg, "st_on_lep_type", settings, onLepTypeDefault);
        } else {
            typeName = settings.getString(pkg + "_type", "default");
            lepType = PrefKeys.intFor(new StringBuilder(), pkg, "_lep_type", settings, lepTypeDefault);
        }
        updatingUi = dontResetUi;
    }

    /**
     * stateSuffix is "" or "st_on" and timeSuffix is "" or "_on". updatingUi true means check
     * changes come from the user and are saved.
     */
    public String stateSuffix, timeSuffix;
    public boolean updatingUi, isEdge, isEmojiRain;

    /**
     * Same pattern as loadTypeSettings for the sides mode: the "on" value falls back to the
     * default set's value, which falls back to 4.
     */
    public final void loadSidesOnlyMode(boolean dontResetUi) {
        updatingUi = false;
        if (!stateSuffix.equals("")) {
            int sidesDefault = settings.getInt(pkg + "_sidesOnlyy", 4);
            sidesOnlyMode = PrefKeys.intFor(new StringBuilder(), pkg, "st_on_sidesOnlyy", settings, sidesDefault);
        } else {
            sidesOnlyMode = settings.getInt(pkg + "_sidesOnlyy", 4);
        }
        updatingUi = dontResetUi;
    }

    /**
     * The preview is shown only when the package is enabled, edge lighting is on and the sides
     * mode is not 6. Each time it is shown, the settings are applied again so it reflects the
     * latest saved values.
     */
    public final void updatePreviewVisibility() {
        boolean shouldShow = isEnabled && isEdge && sidesOnlyMode != 0b110;
        if (shouldShow) {
            wallpaperPreview.setPending(pkg, "", false);
            wallpaperPreview.applySettings(this, pkg, "", false);
            wallpaperPreview.setVisibility(View.VISIBLE);

            if (sidesOnlyMode != 0b101 && sidesOnlyMode == 0b11) {
                typeName.equals("shine_led");
            }
            return;
        }
        wallpaperPreview.setVisibility(View.INVISIBLE);
    }

    /**
     * The per-package emoji falls back to the global "emoji_name_new" value, which has its own
     * built-in default when unset.
     */
    public final void loadEmojiName() {
        String defEmojiName = PrefsProvider.getSettings(getApplicationContext()).getString("emoji_name_new", "\u2764\ufe0f");
        SettingsManager emojiSettings = PrefsProvider.getSettings(getApplicationContext());
        String emojiName = PrefKeys.stringFor(new StringBuilder(), pkg, "emoji_name_new", emojiSettings, defEmojiName);
        emojiEditText.setText(emojiName);
    }

    /**
     * Chooses the editor call by the runtime type of value. Strings, Integers and Floats go
     * straight into the editor's ContentValues, and Booleans go through putBoolean. An int
     * argument is boxed to Integer; any other type, or null, writes nothing.
     */
    public final void savePreference(Object value, String key) {
        if (value instanceof String) {
            PrefsEditor editor = settings.createValues();
            ((ContentValues) editor.values).put(key, (String) value);
            editor.commit();
            return;
        }
        if (value instanceof Integer) {
            PrefsEditor editor = settings.createValues();
            ((ContentValues) editor.values).put(key, (Integer) value);
            editor.commit();
            return;
        }
        if (value instanceof Float) {
            PrefsEditor editor = settings.createValues();
            ((ContentValues) editor.values).put(key, (Float) value);
            editor.commit();
            return;
        }
        if (value instanceof Boolean) {
            PrefsEditor editor = settings.createValues();
            editor.putBoolean(key, (Boolean) value);
            editor.commit();
        }
    }

    /**
     * Moves the seek bar to lightingTime and sets the label, with 600 shown as "always". Saving is
     * off while the progress is set, and onProgressChanged ignores the change because it is not
     * from the user unless a time dialog is pending.
     */
    public final void updateTimeText(boolean dontResetUi) {
        updatingUi = false;
        String str;
        timeSeekBar.setProgress(lightingTime);
        if (lightingTime == 600) {
            str = getString(R.string.lighting_time) + " " + getString(R.string.emoji_always);
        } else {
            str = getString(R.string.lighting_time) + " " + lightingTime + " " + getString(R.string.sec);
        }
        lightingTimeView.setText(str);
        updatingUi = dontResetUi;
    }

    /**
     * Adds pkg to or removes it from the comma-separated enabled list and saves it, then reports
     * change code 201. The set removes duplicates but does not keep order. For example, "a,b" with
     * b removed becomes {a}, which is joined as ",a" and saved as "a".
     */
    public final void updateEnabledApps(String packageName, boolean shouldEnable) {
        String listKey = "enabledApps_string";
        String list = settings.getString(listKey, "dumy09,");
        String[] enabledApps = list.split(",");
        Set<String> enabledAppsSet = new HashSet<>(Arrays.asList(enabledApps));
        Set<String> updatedApps = new HashSet<>(enabledAppsSet);
        if (shouldEnable) {
            updatedApps.add(packageName);
        } else if (updatedApps.contains(packageName)) {
            updatedApps.remove(packageName);
        }
        String[] workingSetArray = updatedApps.toArray(new String[updatedApps.size()]);
        StringBuilder workingString = new StringBuilder();
        for (String entry : workingSetArray) {
            workingString.append(",");
            workingString.append(entry.trim());
        }

        // When the set is empty, the builder is empty too. deleteCharAt then throws, and the list
        // is saved as the empty string.
        String updatedList = "";
        try {
            // drop the leading comma
            updatedList = workingString.deleteCharAt(0).toString().trim();
        } catch (StringIndexOutOfBoundsException ignored) {
        }
        PrefsEditor spe = settings.createValues();
        ((ContentValues) spe.values).put(listKey, updatedList);
        spe.commit();
        SettingsManager.getInstance(getApplicationContext()).setSubSettingsChanged(201);
    }

    /**
     * Same as updateEnabledApps but for the partial list, and it reports change code 202.
     */
    public final void updatePartialApps(String packageName, boolean shouldEnable) {
        String listKey = "enabledAppsPartialy_string";
        String list = settings.getString(listKey, "dumy09,");
        String[] enabledApps = list.split(",");
        Set<String> enabledAppsSet = new HashSet<>(Arrays.asList(enabledApps));
        Set<String> updatedApps = new HashSet<>(enabledAppsSet);
        if (shouldEnable) {
            updatedApps.add(packageName);
        } else if (updatedApps.contains(packageName)) {
            updatedApps.remove(packageName);
        }
        String[] workingSetArray = updatedApps.toArray(new String[updatedApps.size()]);
        StringBuilder workingString = new StringBuilder();
        for (String entry : workingSetArray) {
            workingString.append(",");
            workingString.append(entry.trim());
        }

        String updatedList = "";
        try {
            // drop the leading comma
            updatedList = workingString.deleteCharAt(0).toString().trim();
        } catch (StringIndexOutOfBoundsException ignored) {
        }
        PrefsEditor spe = settings.createValues();
        ((ContentValues) spe.values).put(listKey, updatedList);
        spe.commit();
        SettingsManager.getInstance(getApplicationContext()).setSubSettingsChanged(202);
    }

    /**
     * Checks the sides radio for sidesOnlyMode. Code 3 is shared, so typeName ending in "_led"
     * picks the LED radio and anything else the notch radio. The text and LED modes also show the
     * alert. An unknown code checks nothing.
     */
    public final void updateSidesOnlyRadios(boolean dontResetUi) {
        updatingUi = false;
        if (sidesOnlyMode == 0b100) {
            sidesOnlyDefaultRadio.setChecked(true);
        } else if (sidesOnlyMode == 0) {
            sidesOnlyAllRadio.setChecked(true);
        } else if (sidesOnlyMode == 1) {
            sidesOnlyVerRadio.setChecked(true);
        } else if (sidesOnlyMode == 0b10) {
            sidesOnlyHorRadio.setChecked(true);
        } else if (sidesOnlyMode == 0b11) {
            if (typeName.endsWith("_led")) {
                sidesOnlyLedRadio.setChecked(true);
                ledAlertView.setVisibility(View.VISIBLE);
            } else {
                sidesOnlyNotchRadio.setChecked(true);
            }
        } else if (sidesOnlyMode == 0b101) {
            sidesOnlyTextRadio.setChecked(true);
            ledAlertView.setVisibility(View.VISIBLE);
        } else if (sidesOnlyMode == 0b110) {
            sidesOnlyGalaxyRadio.setChecked(true);
        } else if (sidesOnlyMode == 0b111) {
            sidesOnlyStatusbarRadio.setChecked(true);
        }
        updatingUi = dontResetUi;
    }

    /**
     * Checks the type radio for typeName and the LED radio for lepType, sets the LED panel and
     * color radio state for shine and LED types, then finds the checked LED radio. When that
     * search finds one, it returns from inside its loop and skips the last line, leaving
     * updatingUi false. The callers set the flag themselves afterwards.
     */
    public final void updateTypeRadios(boolean dontResetUi) {
        updatingUi = false;
        typeDefaultRadio.setChecked(typeName.equals("default"));
        typeGlareRadio.setChecked(typeName.equals("glare"));
        typeExpansionRadio.setChecked(typeName.equals("expansion"));
        typePulseRadio.setChecked(typeName.equals("pulse"));
        typeSparkleRadio.setChecked(typeName.equals("sparkle"));
        typeStableRadio.setChecked(typeName.equals("stable"));
        typeFollowRadio.setChecked(typeName.equals("follow"));
        typeTidesRadio.setChecked(typeName.equals("tides"));
        typeShineRadio.setChecked(typeName.equals("shine"));
        typeLedRadio.setChecked(typeName.equals("shine_led"));
        typeFlickerRadio.setChecked(typeName.equals("flicker"));
        typeWormRadio.setChecked(typeName.equals("worm"));
        typeCelebrateRadio.setChecked(typeName.equals("celebrate"));
        if (typeLedRadio.isChecked()) {
            typeLedSettingsLayout.setVisibility(View.VISIBLE);
        } else {
            typeLedSettingsLayout.setVisibility(View.GONE);
        }
        // Shine and LED types allow only single-color, auto and default modes, so the other color
        // radios are disabled.
        if (typeShineRadio.isChecked() ||
                typeLedRadio.isChecked()) {
            wavesColorRadio.setEnabled(false);
            rainbowColorRadio.setEnabled(false);
            color2Radio.setEnabled(false);
            color3Radio.setEnabled(false);
        } else {
            wavesColorRadio.setEnabled(true);
            rainbowColorRadio.setEnabled(true);
            color2Radio.setEnabled(true);
            color3Radio.setEnabled(true);
        }
        ledType0Radio.setChecked(lepType == 0);
        ledType1Radio.setChecked(lepType == 1);
        ledType2Radio.setChecked(lepType == 0b10);
        ledType3Radio.setChecked(lepType == 0b11);
        ledType4Radio.setChecked(lepType == 0b100);
        ledType5Radio.setChecked(lepType == 0b101);
        ledType6Radio.setChecked(lepType == 0b110);
        ledType7Radio.setChecked(lepType == 0b111);
        ledType8Radio.setChecked(lepType == 0b1000);
        ledType9Radio.setChecked(lepType == 0b1001);
        ledType10Radio.setChecked(lepType == 0b1010);
        ledType11Radio.setChecked(lepType == 0b1011);
        ledType12Radio.setChecked(lepType == 0b1100);
        ledType13Radio.setChecked(lepType == 0b1101);

        // remember the checked LED type button; stops as soon as one is known
        selectedLepRadio = null;
        for (int i = 0; i < typeGroup1.getChildCount(); i++) {
            if (selectedLepRadio != null) {
                return;
            }
            RadioButton radioButton = (RadioButton) typeGroup1.getChildAt(i);
            if (radioButton != null && radioButton.isChecked()) {
                selectedLepRadio = radioButton;
            }
        }
        if (selectedLepRadio == null) {
            for (int i = 0; i < typeGroup2.getChildCount(); i++) {
                if (selectedLepRadio != null) {
                    return;
                }
                RadioButton radioButton = (RadioButton) typeGroup2.getChildAt(i);
                if (radioButton != null && radioButton.isChecked()) {
                    selectedLepRadio = radioButton;
                }
            }
        }
        if (selectedLepRadio == null) {
            for (int i = 0; i < typeGroup3.getChildCount(); i++) {
                if (selectedLepRadio != null) {
                    return;
                }
                RadioButton radioButton = (RadioButton) typeGroup3.getChildAt(i);
                if (radioButton != null && radioButton.isChecked()) {
                    selectedLepRadio = radioButton;
                }
            }
        }
        updatingUi = dontResetUi;
    }

    /**
     * Converts dp to pixels with the display density and truncates toward zero: 48 dp at density
     * 2.75 gives 132 px, and 15 dp at 1.5 gives 22 px.
     */
    public final int dpToPx(float dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int unitType = TypedValue.COMPLEX_UNIT_DIP;
        return (int) TypedValue.applyDimension(unitType, dp, displayMetrics);
    }

    /**
     * Always finishes through the default back handling and reports the press as handled.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        super.onBackPressed();
        return true;
    }

    /**
     * Resets the preview and clears the icon drawable while the screen is not in the foreground.
     * onResume loads the icon again and updates the preview.
     */
    @Override
    public final void onPause() {
        if (wallpaperPreview != null) {
            wallpaperPreview.reset2();
        }
        appIconView.setImageDrawable(null);
        super.onPause();
    }
}
