/*
 * Settings screen for the notification ticker. The screen's checkable controls (enable switch,
 * permission boxes, lighting-mode chips) go through onCheckedChanged, and its clicks (colour chips
 * and style previews) go through onClick; choices are written through settings and each write
 * calls setSettingsChanged. onResume reloads every stored value and pushes it into the widgets
 * while uiReady is false, so those programmatic check changes are ignored. Colour choices come
 * back through applyColorToItem, which stores them under a "tk_" prefix and redraws the six style
 * previews built by refreshStyleList.
 */
package com.zenravia.aoe.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.chip.Chip;
import com.zenravia.aoe.R;
import com.zenravia.aoe.ui.glow.ReminderView;

import colorpicker.ColorPickerDialog;
import colorpicker.ColorPickerListener;
import androidx.appcompat.app.AppCompatActivity;
import app.init.SettingsManager;
import androidx.core.content.ContextCompat;
import prefs.PrefsProvider;
import insets.InsetsListener;
import androidx.core.app.ActivityCompat;
import store.PrefsEditor;
import androidx.appcompat.app.AlertDialog;
import window.WindowUtils;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.view.ViewCompat;
import viewcompat.ViewTagMap;

import java.util.WeakHashMap;

public class SaTk extends AppCompatActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        ColorPickerListener {

    /**
     * Called by the colour picker opened in onClick, with the chip's id and tag. The tag becomes
     * the stored key, e.g. "back_color" is stored as "tk_back_color", which is the key onResume
     * reads. The id picks which chip's icon tint is updated. The previews are then rebuilt so they
     * show the new colour.
     */
    @Override
    public final void applyColorToItem(int resId, int newColorInt, String resKey) {
        PrefsEditor edit = settings.createValues();
        edit.putInt("tk_" + resKey, newColorInt);
        edit.apply();
        ColorStateList newColorList = createColorStateList(newColorInt);
        if (resId == backColorChip.getId()) backColorChip.setChipIconTint(newColorList);
        else if (resId == iconTintChip.getId())
            iconTintChip.setChipIconTint(newColorList);
        else if (resId == titleColorChip.getId())
            titleColorChip.setChipIconTint(newColorList);
        else if (resId == subtitleColorChip.getId())
            subtitleColorChip.setChipIconTint(newColorList);
        else if (resId == borderColorChip.getId())
            borderColorChip.setChipIconTint(newColorList);
        SettingsManager.getInstance(getApplicationContext()).setSettingsChanged();
        refreshStyleList();
    }

    /**
     * Null until onResume runs. saveSetting and applyColorToItem both dereference it, and uiReady
     * stays false until onResume finishes, which keeps the check listener from saving before this
     * is set.
     */
    public SettingsManager settings;

    /**
     * Every state entry maps to the same colour, and the final empty state set matches any state.
     * The chip therefore shows this colour whether pressed, focused, enabled or disabled, and
     * getDefaultColor returns it in onClick.
     */
    public static ColorStateList createColorStateList(final int color) {
        final int[][] states = new int[][]{{android.R.attr.state_pressed}, {android.R.attr.state_enabled},{android.R.attr.state_focused, android.R.attr.state_pressed}, {-android.R.attr.state_enabled},new int[]{}};
        final int[] colors = new int[]{color, color, color, color, color };
        return new ColorStateList(states, colors);
    }

    public static final int DEFAULT_VALUE = 0;

    public int titleColor, subtitleColor, backColor, iconTintColor,
            borderColor;

    public Chip backColorChip, iconTintChip, titleColorChip,
            subtitleColorChip, borderColorChip;

    public CheckBox grantAccessibilityBox, grantNotificationBox;

    public SwitchCompat enableTickerSwitch;
    public LinearLayout styleList;

    /**
     * Stored under "apply_lighting_color": 0 is none, 1 is icon tint, 2 is border and 3 is
     * background, matching the four lighting chips.
     */
    public int lightingMode;

    public Chip lightingNoneChip, lightingIconTintChip,
            lightingBorderChip, lightingBackChip;

    /**
     * Holds either ROTATION_0 or one of ROTATION_90 and ROTATION_270. ROTATION_180 is folded into
     * ROTATION_0, so refreshStyleList only has to tell portrait-like from landscape.
     */
    public int displayRotation;

    /**
     * uiReady gates onCheckedChanged. It is false while onResume sets widget states, so those
     * calls neither save settings nor open dialogs.
     */
    public boolean openedAccessibilitySettings, tickerEnabled,
            hasPremium, uiReady, accessibilityRequested;

    @Override
    public final void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode,
                data);
        // A premium result only sets the flag for this session; onResume later reloads hasPremium
        // from "p_new". Request code 0 only re-reads the accessibility state quietly, passing true
        // so no extra screen is launched.
        if (requestCode == TICKER_PURCHASE_CODE
                && resultCode == RESULT_OK) {
            hasPremium = true;
        } else if (requestCode == 0) grantAccessibilityBox.setChecked(isAccessibilityEnabled(true));
    }

    @Override
    public final void onCheckedChanged(CompoundButton chipBox, boolean isChecked) {
        // Every control wired to this listener needs a tag, because toString is called on it
        // before any branch runs. The tag is also the key that saveSetting writes.
        String resKey = chipBox.getTag().toString();
        if (isChecked && uiReady) {
            if (chipBox == enableTickerSwitch) {
                // The ticker is saved as on only when the accessibility service is already
                // enabled. Otherwise the second call, with false, opens the Gdpr explanation
                // screen and nothing is saved.
                if (!isAccessibilityEnabled(true)) {
                    isAccessibilityEnabled(false);
                } else {
                    saveSetting(true, resKey);
                    tickerEnabled = true;
                }
            } else if (chipBox == grantAccessibilityBox) {
                isAccessibilityEnabled(false);
            } else if (chipBox == grantNotificationBox) {
                // The notification permission only exists as a runtime request on API 33 and
                // later, so on older versions checking this box does nothing. No request is made
                // if the permission is already granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_NOTIFICATION_PERMISSIONS);
                }
            } else if (chipBox == lightingNoneChip) {
                saveSetting(0, resKey);
                refreshStyleList();
            } else if (chipBox == lightingIconTintChip) {
                // Modes 1 to 3 are premium-only. Without premium the dialog is shown and the
                // stored mode is left unchanged.
                if (!hasPremium) showPremiumDialog();
                else {
                    saveSetting(1, resKey);
                    refreshStyleList();
                }
            } else if (chipBox == lightingBorderChip) {
                if (!hasPremium) showPremiumDialog();
                else {
                    saveSetting(2, resKey);
                    refreshStyleList();
                }
            } else if (chipBox == lightingBackChip) {
                if (!hasPremium) showPremiumDialog();
                else {
                    saveSetting(3, resKey);
                    refreshStyleList();
                }
            }
        } else if (!isChecked && uiReady) {
            if (chipBox == enableTickerSwitch) {
                saveSetting(false, resKey);
                tickerEnabled = false;
            } else if (chipBox == grantAccessibilityBox) {
                // An accessibility service cannot be turned off from inside the app, so unchecking
                // opens the system accessibility settings instead. The two flags are cleared again
                // in onResume. If no activity handles the intent, the box simply stays unchecked.
                try {
                    startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                    openedAccessibilitySettings = true;
                    accessibilityRequested = true;
                } catch (ActivityNotFoundException e) {}
            }
        }
    }

    private final static int TICKER_PURCHASE_CODE = 11;
    private final static int REQUEST_NOTIFICATION_PERMISSIONS = 4532;

    /**
     * Clears and rebuilds all six previews, so it can be called repeatedly. It runs after every
     * colour, lighting or rotation change, and at the end of onResume. Each preview gets a style
     * index from 0 to 5 and a tag that onClick maps back to the same index.
     */
    public final void refreshStyleList() {
        styleList.removeAllViews();
        // One LayoutParams object is shared by all six previews. In landscape the height is
        // doubled: with a 66 px status bar, each preview is 66 px tall at ROTATION_0 and 132 px
        // tall at ROTATION_90.
        LinearLayout.LayoutParams lprams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (displayRotation == Surface.ROTATION_0) ? getStatusBarHeight(this) : getStatusBarHeight(this) * 2);
        lprams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.vertical_margin);

        ReminderView rem1 = new ReminderView(this, 0);
        rem1.setTag("STYLE_DEFAULT");
        rem1.setOnClickListener(this);
        rem1.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        rem1.setContent(R.drawable.ic_notifications_white, "AOE Test",
                "this is a notification ticker test", "com.zenravia.aoe");
        styleList.addView(rem1, lprams);

        ReminderView rem2 = new ReminderView(this, 1);
        rem2.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        rem2.setTag("STYLE_BIG");
        rem2.setOnClickListener(this);
        rem2.setContent(R.drawable.ic_notifications_white, "AOE Test",
                "this is a notification ticker test", "com.zenravia.aoe");
        styleList.addView(rem2, lprams);

        ReminderView rem3 = new ReminderView(this, 2);
        rem3.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        rem3.setTag("STYLE_BORDERED");
        rem3.setOnClickListener(this);
        rem3.setContent(R.drawable.ic_notifications_white, "AOE Test",
                "this is a notification ticker test", "com.zenravia.aoe");
        styleList.addView(rem3, lprams);

        ReminderView rem4 = new ReminderView (this, 3);
        rem4.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        rem4.setTag("STYLE_BIG_BORDERED");
        rem4.setOnClickListener(this);
        rem4.setContent(R.drawable.ic_notifications_white, "AOE Test",
                "this is a notification ticker test", "com.zenravia.aoe");
        styleList.addView(rem4, lprams);

        ReminderView rem5 = new ReminderView(this, 4);
        rem5.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        rem5.setTag("STYLE_CONNECTED");
        rem5.setOnClickListener(this);
        rem5.setContent(R.drawable.ic_notifications_white, "AOE Test",
                "this is a notification ticker test", "com.zenravia.aoe");
        styleList.addView(rem5, lprams);

        ReminderView rem6 = new ReminderView(this, 5);
        rem6.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        rem6.setTag("STYLE_FULL");
        rem6.setOnClickListener(this);
        rem6.setContent(R.drawable.ic_notifications_white, "AOE Test",
                "this is a notification ticker test", "com.zenravia.aoe");
        styleList.addView(rem6, lprams);
    }

    @Override
    public void onClick(View v) {
        // A view without a tag yields an empty key.
        String resKey = (v.getTag() != null) ? v.getTag().toString() : "";
        // Colour chips open a picker seeded with the chip's current tint. The chip id and tag are
        // passed along and come back to applyColorToItem.
        if (v instanceof Chip) {
            DialogFragment newFragment = ColorPickerDialog.newInstance(resKey, v.getId(), getString(R.string.choose_color), getString(R.string.choose), getString(R.string.cancel), ((Chip) v).getChipIconTint().getDefaultColor(), false);
            newFragment.setStyle(0, R.style.AlertDialogCustom);
            if (!isFinishing()) newFragment.show(getFragmentManager(), "0");
        } else {
            // Preview tags map to style indexes 0 to 5, the same index order refreshStyleList
            // uses. An unmatched tag, including the empty key, stores nothing, yet the change flag
            // and the "saved" toast still follow.
            switch (resKey) {
                case "STYLE_DEFAULT":
                    com.bumptech.glide.request.target.PrefKeys.putInt(settings, "ticker_style", 0);
                    break;
                case "STYLE_BIG":
                    com.bumptech.glide.request.target.PrefKeys.putInt(settings, "ticker_style", 1);
                    break;
                case "STYLE_BORDERED":
                    com.bumptech.glide.request.target.PrefKeys.putInt(settings, "ticker_style", 2);
                    break;
                case "STYLE_BIG_BORDERED":
                    com.bumptech.glide.request.target.PrefKeys.putInt(settings, "ticker_style", 3);
                    break;
                case "STYLE_CONNECTED":
                    com.bumptech.glide.request.target.PrefKeys.putInt(settings, "ticker_style", 4);
                    break;
                case "STYLE_FULL":
                    com.bumptech.glide.request.target.PrefKeys.putInt(settings, "ticker_style", 5);
                    break;
            }
            SettingsManager.getInstance(getApplicationContext()).setSettingsChanged();
            Toast.makeText(this, getString(R.string.saved), Toast.LENGTH_SHORT).show();
        }
    }

    // A method to find height of the status bar
    public static int getStatusBarHeight(final SaTk act) {
        int result = 0;
        int resourceId = act.getResources().getIdentifier(
                "status_bar_height", "dimen", "android");
        if (resourceId > 0) result = act.getResources()
                .getDimensionPixelSize(resourceId);
        else {// Use Fallback size:
            final float densityMultiplier = act.getResources()
                    .getDisplayMetrics().density;
            result = (int) Math.ceil(24 * densityMultiplier);
        }
        return result;
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Uses the same rotation folding as onCreate, so ROTATION_180 counts as ROTATION_0. The
        // previews are rebuilt because their height depends on orientation.
        WindowManager wm = (WindowManager) this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        int rotation = wm.getDefaultDisplay().getRotation();
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
            displayRotation = rotation;
        else displayRotation = Surface.ROTATION_0;
        refreshStyleList();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtils.setupWindow(getWindow());
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.sa_ticker);

        // Layout and toolbar setup only. Widget states and settings are filled in by onResume,
        // which runs after this.
        ScrollView scrollV = findViewById(R.id.scroll_container);
        LinearLayout container = findViewById(R.id.container);
        InsetsListener insetsListener = new InsetsListener(16);
        WeakHashMap viewMap = ViewTagMap.tags;
        ViewCompat.setOnApplyWindowInsetsListener(scrollV, insetsListener);

        String title = this.getString(R.string.notifications_ticker);
        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().show();
        }

        LinearLayout content = findViewById(R.id.expanded_layout);
        lightingNoneChip = findViewById(R.id.apply_lighting_nothing);
        lightingIconTintChip = findViewById(R.id.apply_lighting_icontint_color);
        lightingBorderChip = findViewById(R.id.apply_lighting_border_color);
        lightingBackChip = findViewById(R.id.apply_lighting_back_color);

        backColorChip = findViewById(R.id.back_color);
        iconTintChip = findViewById(R.id.icontint_color);
        titleColorChip = findViewById(R.id.title_color);
        subtitleColorChip = findViewById(R.id.subtitle_color);
        borderColorChip = findViewById(R.id.border_color);

        // Colour chips respond to clicks, which open the picker, while lighting chips respond to
        // check changes. A chip wired to both would be handled twice.
        backColorChip.setOnClickListener(this);
        iconTintChip.setOnClickListener(this);
        titleColorChip.setOnClickListener(this);
        subtitleColorChip.setOnClickListener(this);
        borderColorChip.setOnClickListener(this);

        lightingNoneChip.setOnCheckedChangeListener(this);
        lightingIconTintChip.setOnCheckedChangeListener(this);
        lightingBackChip.setOnCheckedChangeListener(this);
        lightingBorderChip.setOnCheckedChangeListener(this);

        enableTickerSwitch = findViewById(R.id.enable_ticker);
        styleList = findViewById(R.id.style_list);
        grantAccessibilityBox = findViewById(R.id.grant_accessibility);
        grantNotificationBox = findViewById(R.id.grant_noti);

        enableTickerSwitch.setOnCheckedChangeListener(this);
        grantAccessibilityBox.setOnCheckedChangeListener(this);
        grantNotificationBox.setOnCheckedChangeListener(this);

        // Seeds the orientation used by the first refreshStyleList call in onResume, using the
        // same folding as onConfigurationChanged.
        displayRotation = Surface.ROTATION_0;
        WindowManager wm = (WindowManager) this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        int rotation = wm.getDefaultDisplay().getRotation();
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
            displayRotation = rotation;
        else displayRotation = Surface.ROTATION_0;

        styleList.setVisibility(View.VISIBLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) findViewById(R.id.app_permissions_teramisu).setVisibility(View.VISIBLE);
        else findViewById(R.id.app_permissions_teramisu).setVisibility(View.GONE);
    }

    /**
     * Expands or collapses a settings card from its header. The header tag "X_head" is reduced to
     * "X". The card tagged "X_card" under setting_content is toggled, and the header TextView
     * tagged "X" keeps its start drawable while its end arrow flips between down and up. Both
     * lookups must succeed, or the calls on them throw.
     */
    public void toggleCard(View v) {
        String tag = v.getTag().toString().replace("_head", "");
        View setting_content = findViewById(R.id.setting_content);
        LinearLayout ch = setting_content.findViewWithTag(tag + "_card");
        TextView exp = v.findViewWithTag(tag);
        if (ch.getVisibility() == View.VISIBLE) {
            ch.setVisibility(View.GONE);
            exp.setCompoundDrawablesRelativeWithIntrinsicBounds(exp.getCompoundDrawablesRelative()[0], null, getDrawable(R.drawable.ic_arrow_down), null);
        } else {
            ch.setVisibility(View.VISIBLE);
            exp.setCompoundDrawablesRelativeWithIntrinsicBounds(exp.getCompoundDrawablesRelative()[0], null, getDrawable(R.drawable.ic_arrow_up), null);
        }
    }

    /**
     * Returns whether this app's service appears in the secure setting of enabled accessibility
     * services, using a substring match on the package plus the service name; a null setting
     * counts as disabled. When isSkip is false it also always starts the Gdpr screen with the
     * ticker explanation. The returned value is the state read before that screen opens.
     */
    public final boolean isAccessibilityEnabled(boolean isSkip) {
        // Indicates whether Accessibility Services is on/off.
        boolean accessibilityEnabled = false;
        String ScrService =
                Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (ScrService != null)
            if (ScrService.contains(getPackageName() + "/com.zenravia.aoe.lock.as"))
                accessibilityEnabled = true;
        if (!isSkip) {
            Intent intent = new Intent(this, Gdpr.class);
            intent.putExtra("accessibility", true);
            intent.putExtra("msg", getString(R.string.notifications_ticker_des));
            intent.putExtra("content", getString(R.string.grant_tk_use));
            intent.putExtra("compoundButton", "null");
            startActivity(intent);
        }
        return accessibilityEnabled;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // These flags only matter while the system settings screen is open; coming back clears
        // them.
        if (openedAccessibilitySettings) openedAccessibilitySettings = false;
        if (accessibilityRequested) accessibilityRequested = false;
        settings = PrefsProvider.getSettings(this.getApplicationContext());
        // Stored defaults are used when a key is absent. The colour defaults match those the chips
        // are tinted with below.
        boolean hasPurchased = settings.getBoolean("userCanPay", false);
        hasPremium = settings.getBoolean("p_new", false);
        tickerEnabled = settings.getBoolean("isticker", false);
        int tickerStyle = settings.getInt("ticker_style", 0);
        lightingMode = settings.getInt("apply_lighting_color", 0);
        backColor = settings.getInt("tk_back_color", -16777216);
        iconTintColor = settings.getInt("tk_icontint_color", -1);
        titleColor = settings.getInt("tk_title_color", -1);
        subtitleColor = settings.getInt("tk_subtitle_color", -7829368);
        borderColor = settings.getInt("tk_border_color", -1);
        // Guards the setChecked calls below. Without it, restoring a checked lighting chip would
        // save it again, and restoring a premium mode could open the premium dialog.
        uiReady = false;
        int notificationPermission = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) ? ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) : 0;
        boolean accessibilityEnabled = isAccessibilityEnabled(true);
        // The switch is shown on only if the stored flag is set and the accessibility service is
        // enabled, so it reads off whenever the service was turned off outside the app.
        enableTickerSwitch.setChecked((tickerEnabled && accessibilityEnabled));
        grantAccessibilityBox.setChecked(accessibilityEnabled);
        grantNotificationBox.setChecked(notificationPermission == PackageManager.PERMISSION_GRANTED);
        // The permissions card is hidden once accessibility is granted; it is never made visible
        // again here.
        if (accessibilityEnabled)
            findViewById(R.id.app_permissions_card).setVisibility(View.GONE);
        backColorChip.setChipIconTint(createColorStateList(backColor));
        iconTintChip.setChipIconTint(createColorStateList(iconTintColor));
        titleColorChip.setChipIconTint(createColorStateList(titleColor));
        subtitleColorChip.setChipIconTint(createColorStateList(subtitleColor));
        borderColorChip.setChipIconTint(createColorStateList(borderColor));
        lightingNoneChip.setChecked(lightingMode == 0);
        lightingIconTintChip.setChecked(lightingMode == 1);
        lightingBorderChip.setChecked(lightingMode == 2);
        lightingBackChip.setChecked(lightingMode == 3);
        uiReady = true;
        refreshStyleList();
    }

    /**
     * Builds a cancelable dialog around the inflated premium layout. The show listener receives
     * that layout so it can work with the views inside it. The dialog is not shown if the activity
     * is finishing.
     */
    public final void showPremiumDialog() {
        @SuppressLint("InflateParams") View layout = getLayoutInflater().inflate(R.layout.premium_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
        builder.setCancelable(true);
        builder.setView(layout);
        Dialog premiumDialog = builder.create();
        premiumDialog.setOnShowListener(new DialogOwnerHolder(this, layout, 1));
        if (!isFinishing()) premiumDialog.show();
    }

    /**
     * Writes one value by its runtime type: String, Integer and Float go into the editor's
     * ContentValues, and Boolean goes through putBoolean. Any other type is not written.
     * setSettingsChanged is called in every case, even when nothing was stored.
     */
    public final void saveSetting(Object value, String key) {
        if (value instanceof String) {
            PrefsEditor edit = settings.createValues();
            ((ContentValues) edit.values).put(key, (String) value);
            edit.apply();
        } else if (value instanceof Integer) {
            PrefsEditor edit = settings.createValues();
            ((ContentValues) edit.values).put(key, (Integer) value);
            edit.apply();
        } else if (value instanceof Float) {
            PrefsEditor edit = settings.createValues();
            ((ContentValues) edit.values).put(key, (Float) value);
            edit.apply();
        } else if (value instanceof Boolean) {
            PrefsEditor edit = settings.createValues();
            edit.putBoolean(key, (Boolean) value);
            edit.apply();
        }
        SettingsManager.getInstance(getApplicationContext()).setSettingsChanged();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
