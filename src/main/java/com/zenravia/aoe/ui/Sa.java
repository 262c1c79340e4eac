/*
 * Settings of one category, named by the "cat" extra that SaCat and SaCatLighting send (cat_noti,
 * cat_aod, cat_charge, cat_events, cat_calls, cat_main, cat_app, cat_lighting, cat_widgets,
 * cat_permission, cat_apps). As in SaAod, every change is staged under the "st_"-prefixed key, so
 * previews (Eo2 inside this screen, Ma's quick preview) show it at once, and Done copies the staged
 * values to the live keys that Nli, lock.as, Ma and Eo2 read, then tells them through
 * setSettingsChanged. "ChangesSaved_" plus the category, in the default SharedPreferences, is false
 * while staged changes wait for Done; SaCat and SaCatLighting show "not saved" from it. Run modes
 * are tokens of the comma-separated "run_string", staged as "st_run_string".
 */
package com.zenravia.aoe.ui;

import android.Manifest;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.zenravia.aoe.R;
import com.zenravia.aoe.ui.v.Eo2;

import app.init.SettingsManager;
import store.PrefsEditor;

import java.util.Arrays;
import java.util.LinkedHashSet;

/**
 * Every row view built here sends its events back to this activity through the four listener
 * interfaces. Each view's tag carries the preference key, or "r:" plus a run token, and the
 * callbacks use it to find what to stage.
 */
public class Sa extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, RadioGroup.OnCheckedChangeListener {

    /** Row kinds: switch, seek bar (int), choice of strings, choice of ints, run token, time, text, system screen, runtime permission. */
    public static final String BOOL = "b", INT = "i", CHOICE = "c", INT_CHOICE = "n", RUN = "r", TIME = "t", TEXT = "s", SCREEN = "p", PERMISSION = "q";
    /** Image row: Ev's image chooser stores the picked image's URI under the key, live (not staged). */
    public static final String IMAGE = "g";
    /**
     * RUN_KEY holds the comma-separated run modes, with a comma after each token. The default
     * therefore splits into "manually" and "notifications", because Java's split drops the
     * trailing empty piece.
     */
    public static final String RUN_KEY = "run_string", RUN_DEFAULT = "manually,notifications,";
    /**
     * Options of the CHOICE rows whose keys end in "When".
     */
    public static final String[] WHEN = {"on", "off", "both"};

    /**
     * Category taken from the "cat" extra, or "cat_main" when the extra is absent. It picks the
     * rows, the toolbar title and the name of the "ChangesSaved_" flag.
     */
    public String TAG_Category;
    /**
     * Holds both the staged "st_" keys and the live keys.
     */
    public SettingsManager prefs;
    /** {kind, key, label, default, max or choices} for each row of this category. */
    public Object[][] rows;
    /**
     * Every saveSetting sets this to false, and only a Done whose commit succeeds sets it back to
     * true. onPause writes it out as the category's saved flag.
     */
    public boolean saved;
    /**
     * Stays false while onCreate builds the rows, so listener calls caused by setting initial
     * values stage nothing.
     */
    public boolean uiReady;
    public TextView alertView;
    public LinearLayout settingContent;
    /** Lighting preview, only for cat_lighting; it reads the "st_" keys because its context is Sa. */
    public Eo2 preview;

    /** The settings each category's services and screens read, with the defaults they read them with. */
    public Object[][] rowsFor(String cat) {
        // Each row's default (index 3) must have the type its kind is cast to: Boolean for BOOL,
        // Integer for INT and INT_CHOICE, and String for CHOICE, TIME and TEXT. buildRow and
        // onClick cast it without checks. For INT the last entry is the seek bar's maximum; for
        // the choice kinds it is the String options. A RUN row's key is a run token, not a
        // preference key.
        switch (cat) {
            case "cat_noti": return new Object[][]{
                    {RUN, "notifications", R.string.hub_notifications, null, null},
                    {CHOICE, "RunOntificationWhen", R.string.sa_when, "off", WHEN},
                    {BOOL, "notyReminder", R.string.repeater, true, null},
                    {INT, "reminderTime", R.string.delay, 5, 60},
                    {INT, "reminderLimit", R.string.sa_reminder_limit, 2, 10},
                    {BOOL, "justReminder", R.string.sa_just_reminder, false, null},
                    {INT, "reminderLightingTime", R.string.sa_reminder_lighting_time, 5, 60},
                    {BOOL, "notyMixer", R.string.mixer, false, null},
                    {BOOL, "notyPriority", R.string.sa_noty_priority, false, null},
                    {INT_CHOICE, "lightingCancling", R.string.sa_lighting_cancling, 0, new String[]{"0", "1"}},
                    {BOOL, "isReminderSound", R.string.ringtones, false, null},
                    {BOOL, "reminder_follow_ringmode", R.string.sa_follow_ringmode, false, null}};
            // The IMAGE row is neither staged nor copied by Done; the chooser writes its key
            // directly.
            case "cat_aod": return new Object[][]{
                    {RUN, "mixednoty", R.string.run_mixednoty, null, null},
                    {BOOL, "RunOverAOD", R.string.app_logic_ambient, false, null},
                    {BOOL, "RunOverAODTAP", R.string.sa_run_over_aod_tap, false, null},
                    {BOOL, "RunOverAODHIDED", R.string.app_logic_saver, false, null},
                    {BOOL, "runOverLockW", R.string.sa_run_over_lock_wallpaper, false, null},
                    {BOOL, "runWallpaper", R.string.sa_run_wallpaper, false, null},
                    {BOOL, "isWallImage", R.string.sa_wall_image, false, null},
                    {IMAGE, "wallBackgroundImage", R.string.sa_wall_background_image, null, null}};
            case "cat_charge": return new Object[][]{
                    {RUN, "charge", R.string.hub_charge, null, null},
                    {CHOICE, "RunChargeWhen", R.string.sa_when, "on", WHEN},
                    {BOOL, "runChargeFull", R.string.sa_run_charge_full, true, null},
                    {INT, "runChargeFullTime", R.string.sa_run_charge_full_time, 1, 60},
                    {BOOL, "runChargeWireless", R.string.sa_run_charge_wireless, false, null},
                    {BOOL, "chargingReminder", R.string.sa_charging_reminder, true, null},
                    {BOOL, "chargetorun", R.string.sa_charge_to_run, false, null},
                    {BOOL, "chargetoclose", R.string.sa_charge_to_close, false, null}};
            case "cat_events": return new Object[][]{
                    {RUN, "music", R.string.music_lighting, null, null},
                    {CHOICE, "RunMusicWhen", R.string.sa_when, "off", WHEN},
                    {BOOL, "isMusicer", R.string.sa_musicer, false, null},
                    {RUN, "headset", R.string.headset_lighting, null, null},
                    {CHOICE, "RunHeadsetWhen", R.string.sa_when, "off", WHEN},
                    {BOOL, "musicerHeadst", R.string.sa_musicer_headset, false, null},
                    {RUN, "flash", R.string.sa_run_flash, null, null},
                    {RUN, "recent_apps", R.string.sa_run_recent_apps, null, null}};
            case "cat_calls": return new Object[][]{
                    {RUN, "calls", R.string.run_calls, null, null}};
            // All RUN rows here toggle tokens of the same run string, so switching any one of them
            // restages the whole string.
            case "cat_main": return new Object[][]{
                    {RUN, "manually", R.string.sa_run_manually, null, null},
                    {RUN, "always", R.string.sa_run_always, null, null},
                    {RUN, "always_literary", R.string.sa_run_always_literary, null, null},
                    {RUN, "aminute", R.string.sa_run_aminute, null, null},
                    {INT, "aminuteTime", R.string.sa_aminute_time, 1, 60},
                    {INT, "alwaysTime", R.string.sa_always_time, 0, 60},
                    {BOOL, "issleep", R.string.sa_sleep, false, null},
                    {TIME, "sleep_start", R.string.sa_sleep_start, "23:00", null},
                    {TIME, "sleep_end", R.string.sa_sleep_end, "10:00", null}};
            case "cat_app": return new Object[][]{
                    {BOOL, "isDisabled", R.string.sa_disabled, false, null}};
            case "cat_apps": return new Object[][]{
                    {BOOL, "fullscreenOnly", R.string.sa_fullscreen_only, false, null},
                    {BOOL, "portraitOnly", R.string.sa_portrait_only, false, null},
                    {BOOL, "dontFilterOngoing", R.string.sa_dont_filter_ongoing, false, null},
                    {BOOL, "batteryResteict", R.string.sa_battery_restrict, false, null},
                    {INT, "batteryabove", R.string.sa_battery_above, 50, 100},
                    {BOOL, "pudsResteict", R.string.sa_headset_restrict, false, null},
                    {BOOL, "ringerResteict", R.string.sa_ringer_restrict, false, null},
                    {BOOL, "dndtoclose", R.string.sa_dnd_to_close, false, null},
                    {BOOL, "slidetoclose", R.string.sa_slide_to_close, true, null},
                    {BOOL, "doubletoclose", R.string.sa_double_to_close, true, null},
                    {BOOL, "longtaptoclose", R.string.sa_long_tap_to_close, true, null},
                    {BOOL, "closeToGuard", R.string.sa_close_to_guard, false, null},
                    {BOOL, "isFullBrightness", R.string.enable_dim, false, null},
                    {BOOL, "powerBotton", R.string.power_botton, true, null}};
            // The thickness default comes from Eo2.intDpToPx applied to this activity, so the
            // tables are built per instance rather than held in a static field.
            case "cat_lighting": return new Object[][]{
                    {CHOICE, "type", R.string.sa_type, "follow", new String[]{"follow", "shine", "tides", "glare", "expansion", "pulse", "stable", "sparkle", "flicker", "worm", "celebrate"}},
                    {INT_CHOICE, "sidesOnlyy", R.string.sa_sides, 0, new String[]{"0", "1", "2", "3", "4", "5", "6", "7"}},
                    {INT_CHOICE, "lightingEffect", R.string.sa_lighting_effect, 0, new String[]{"0", "1", "2"}},
                    {INT_CHOICE, "colornum", R.string.sa_colornum, 1, new String[]{"0", "1", "2", "3", "5"}},
                    {TEXT, "color1", R.string.sa_color1, "#42a5f5", null},
                    {TEXT, "color2", R.string.sa_color2, "#00BCD4", null},
                    {TEXT, "color3", R.string.sa_color3, "#00ff24", null},
                    {BOOL, "wavesonly", R.string.sa_waves_only, false, null},
                    {INT, "thickness", R.string.sa_thickness, Eo2.intDpToPx(this, 4), 60},
                    {INT, "speed", R.string.sa_speed, 3, 10},
                    {BOOL, "isedge", R.string.edge_lighting, true, null},
                    {BOOL, "isEmojiRain", R.string.sa_emoji_rain, false, null}};
            // note_text defaults to Build.MODEL, the device's model name.
            case "cat_widgets": return new Object[][]{
                    {BOOL, "isclock", R.string.enable_clock, false, null},
                    {INT, "newclocksize", R.string.sa_clock_size, 35, 100},
                    {BOOL, "isnoty", R.string.hub_notifications, false, null},
                    {BOOL, "isbattery", R.string.sa_battery, false, null},
                    {BOOL, "isbatteryPercnt", R.string.sa_battery_percent, true, null},
                    {BOOL, "isnote", R.string.sa_note, false, null},
                    {TEXT, "note_text", R.string.sa_note_text, Build.MODEL, null},
                    {INT, "widgetsTime", R.string.sa_widgets_time, 20, 60},
                    {INT, "widgetsTimeout", R.string.sa_widgets_timeout, 0, 60},
                    {INT, "widgetsDim", R.string.sa_widgets_dim, 100, 100},
                    {BOOL, "widgetsOnlyCharging", R.string.sa_widgets_only_charging, false, null},
                    {BOOL, "fingerprinticon", R.string.sa_fingerprint_icon, false, null},
                    {BOOL, "pickup", R.string.sa_pickup, false, null},
                    {BOOL, "pocket", R.string.sa_pocket, false, null},
                    {BOOL, "homeButton", R.string.sa_home_button, false, null}};
            // Here the key is an intent action or a runtime permission name. These rows have no
            // default, and Done skips them.
            case "cat_permission": return new Object[][]{
                    {SCREEN, Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, R.string.grant_access, null, null},
                    {SCREEN, Settings.ACTION_MANAGE_OVERLAY_PERMISSION, R.string.grant_over, null, null},
                    {SCREEN, Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, R.string.doze_mode_on, null, null},
                    {SCREEN, Settings.ACTION_ACCESSIBILITY_SETTINGS, R.string.sa_grant_accessibility, null, null},
                    {PERMISSION, Manifest.permission.POST_NOTIFICATIONS, R.string.grant_noti, null, null},
                    {PERMISSION, Manifest.permission.READ_PHONE_STATE, R.string.grant_phone, null, null}};
        }
        // An unknown category gets no rows, so the screen shows nothing and Done has nothing to
        // copy.
        return new Object[0][];
    }

    /**
     * Title resource for the toolbar. cat_main has no case here, so, like any unknown category, it
     * gets app_logic.
     */
    public static int titleFor(String cat) {
        switch (cat) {
            case "cat_noti": return R.string.hub_notifications;
            case "cat_aod": return R.string.run_mixednoty;
            case "cat_charge": return R.string.hub_charge;
            case "cat_events": return R.string.cat_events;
            case "cat_calls": return R.string.calls_lighting;
            case "cat_app": return R.string.edge_lighting;
            case "cat_apps": return R.string.app_restrice;
            case "cat_lighting": return R.string.cat_lighting;
            case "cat_widgets": return R.string.cat_widgets;
            case "cat_permission": return R.string.app_permissions;
        }
        return R.string.app_logic;
    }

    /**
     * The staged "st_" value wins, then the live value, then def. For example, with no "st_speed"
     * and "speed" at 5 the result is 5; with neither, it is the def passed in.
     */
    public final boolean stagedBoolean(String key, boolean def) {
        return prefs.getBoolean("st_" + key, prefs.getBoolean(key, def));
    }

    public final int stagedInt(String key, int def) {
        return prefs.getInt("st_" + key, prefs.getInt(key, def));
    }

    public final String stagedString(String key, String def) {
        return prefs.getString("st_" + key, prefs.getString(key, def));
    }

    /**
     * Reads the staged run string into an ordered set, so each token appears once, in its original
     * order. An empty run string yields one empty token, which toggleRunMode leaves out when
     * writing back.
     */
    public final LinkedHashSet<String> stagedRunModes() {
        return new LinkedHashSet<>(Arrays.asList(stagedString(RUN_KEY, RUN_DEFAULT).split(",")));
    }

    /** Writes value under "st_" + key and marks the category unsaved. */
    public final void saveSetting(Object value, String key) {
        // Cleared first, so onPause records the category as unsaved even if the activity is left
        // right after this change.
        saved = false;
        PrefsEditor edit = prefs.createValues();
        // Only Boolean, Integer and String values reach here: switches pass autoboxed booleans,
        // seek bars and INT_CHOICE rows pass Integers, and the rest pass Strings. Any other type
        // would fail the String cast.
        if (value instanceof Boolean) edit.putBoolean("st_" + key, (Boolean) value);
        else if (value instanceof Integer) edit.putInt("st_" + key, (Integer) value);
        else edit.putString("st_" + key, (String) value);
        // The staged value is committed before the preview below is refreshed, because the preview
        // reads the staged keys.
        edit.commit();
        alertView.setVisibility(View.VISIBLE);
        // Only the lighting category has a preview. It is redrawn with the same arguments that
        // setPending got in onCreate.
        if (preview != null) preview.applySettings(this, "null", "", false);
    }

    public final void toggleRunMode(String token, boolean on) {
        // Example: with "manually,notifications," staged, turning "music" on stages
        // "manually,notifications,music,", and turning "manually" off stages "notifications,".
        LinkedHashSet<String> modes = stagedRunModes();
        if (on) modes.add(token);
        else modes.remove(token);
        StringBuilder sb = new StringBuilder();
        // Each kept token gets a trailing comma, matching the default's form; empty tokens are
        // dropped.
        for (String mode : modes) if (!mode.isEmpty()) sb.append(mode).append(",");
        saveSetting(sb.toString(), RUN_KEY);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = SettingsManager.getInstance(getApplicationContext());
        setContentView(R.layout.sa);
        TAG_Category = getIntent().hasExtra("cat") ? getIntent().getStringExtra("cat") : "cat_main";
        // The row table must exist before buildRow runs below.
        rows = rowsFor(TAG_Category);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(titleFor(TAG_Category)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        alertView = findViewById(R.id.alertCard);
        settingContent = findViewById(R.id.setting_content);
        findViewById(R.id.done).setOnClickListener(this);
        // Only the lighting category shows the Eo2 preview; the frame is hidden for all others.
        if (TAG_Category.equals("cat_lighting")) {
            preview = new Eo2(this);
            preview.setPending("null", "", false);
            ((FrameLayout) findViewById(R.id.frame)).addView(preview, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        } else {
            findViewById(R.id.frame).setVisibility(View.GONE);
        }
        // The flag lives in the default SharedPreferences, not in prefs. It defaults to true, so a
        // category never edited shows no alert.
        saved = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("ChangesSaved_" + TAG_Category, true);
        alertView.setVisibility(saved ? View.GONE : View.VISIBLE);
        // Rows are added in table order while uiReady is still false.
        for (Object[] row : rows) settingContent.addView(buildRow(row));
        uiReady = true;
    }

    /** One view per setting, tagged with its key, showing the staged value. */
    public final View buildRow(Object[] row) {
        String kind = (String) row[0], key = (String) row[1];
        String label = getString((Integer) row[2]);
        switch (kind) {
            case BOOL:
            case RUN: {
                SwitchCompat sw = new SwitchCompat(this);
                sw.setText(label);
                // RUN switches are tagged "r:" plus the token, for example "r:music", so
                // onCheckedChanged can tell them apart from BOOL keys.
                sw.setTag(kind.equals(RUN) ? RUN + ":" + key : key);
                // A RUN switch is on when its token is in the staged run string.
                sw.setChecked(kind.equals(RUN) ? stagedRunModes().contains(key) : stagedBoolean(key, (Boolean) row[3]));
                sw.setOnCheckedChangeListener(this);
                return sw;
            }
            case INT: {
                LinearLayout box = new LinearLayout(this);
                box.setOrientation(LinearLayout.VERTICAL);
                TextView title = new TextView(this);
                SeekBar bar = new SeekBar(this);
                // The bar runs from 0 to the row's maximum. For example, widgetsDim has default
                // 100 and maximum 100, so its bar starts full.
                bar.setMax((Integer) row[4]);
                bar.setProgress(stagedInt(key, (Integer) row[3]));
                // The title shows the current number after the label, for example ": 20" for
                // widgetsTime at its default.
                title.setText(label + ": " + bar.getProgress());
                bar.setTag(key);
                bar.setOnSeekBarChangeListener(this);
                box.addView(title);
                box.addView(bar);
                return box;
            }
            case CHOICE:
            case INT_CHOICE: {
                LinearLayout box = new LinearLayout(this);
                box.setOrientation(LinearLayout.VERTICAL);
                TextView title = new TextView(this);
                title.setText(label);
                box.addView(title);
                RadioGroup group = new RadioGroup(this);
                group.setTag(key);
                // INT_CHOICE values are stored as ints but offered as strings, so the current
                // value is turned into a string for comparison. A colornum staged as 5 checks the
                // "5" button.
                String current = kind.equals(CHOICE) ? stagedString(key, (String) row[3]) : String.valueOf(stagedInt(key, (Integer) row[3]));
                for (String value : (String[]) row[4]) {
                    RadioButton button = new RadioButton(this);
                    // A generated id lets group.check select this button.
                    button.setId(View.generateViewId());
                    button.setText(value);
                    button.setTag(value);
                    group.addView(button);
                    // If the staged value matches no option, no button starts checked.
                    if (value.equals(current)) group.check(button.getId());
                }
                // Registered after the initial check, so that first selection is not staged.
                group.setOnCheckedChangeListener(this);
                box.addView(group);
                return box;
            }
            case TIME: {
                TextView time = new TextView(this);
                time.setTag(key);
                time.setText(label + ": " + stagedString(key, (String) row[3]));
                time.setPadding(0, 24, 0, 24);
                time.setOnClickListener(v -> {
                    // The staged time is read when the row is tapped, so the picker opens at the
                    // last chosen value rather than the one shown when the row was built.
                    String[] hm = stagedString(key, (String) row[3]).split(":");
                    new TimePickerDialog(this, (picker, hour, minute) -> {
                        // Zero-padded 24-hour "HH:mm" with English digits, the same form the
                        // defaults use: 7:05 becomes "07:05".
                        String value = String.format(java.util.Locale.ENGLISH, "%02d:%02d", hour, minute);
                        saveSetting(value, key);
                        time.setText(label + ": " + value);
                    }, Integer.parseInt(hm[0]), Integer.parseInt(hm[1]), true).show();
                });
                return time;
            }
            case TEXT: {
                LinearLayout box = new LinearLayout(this);
                box.setOrientation(LinearLayout.VERTICAL);
                TextView title = new TextView(this);
                title.setText(label);
                EditText edit = new EditText(this);
                edit.setSingleLine(true);
                edit.setText(stagedString(key, (String) row[3]));
                edit.setTag(key);
                // The watcher is added after setText, so the initial text is not staged. After
                // that, every edit stages the full text.
                edit.addTextChangedListener(new TextWatcher() {
                    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
                    @Override public void afterTextChanged(Editable s) {
                        // Colours are parsed by Ma without a fallback, so only a valid one is staged.
                        if (key.startsWith("color")) {
                            try { Color.parseColor(s.toString()); } catch (IllegalArgumentException | IndexOutOfBoundsException e) { return; }
                        }
                        saveSetting(s.toString(), key);
                    }
                });
                box.addView(title);
                box.addView(edit);
                return box;
            }
            // Handles SCREEN, PERMISSION and IMAGE rows. Their button starts another screen or a
            // request instead of staging a value.
            default: {
                Button button = new Button(this);
                button.setText(label);
                button.setTag(key);
                button.setOnClickListener(v -> {
                    if (kind.equals(PERMISSION)) {
                        requestPermissions(new String[]{key}, 1);
                    } else if (kind.equals(IMAGE)) {
                        // Ev gets "picker" and the key under which to store the chosen image.
                        startActivity(new Intent(this, Ev.class).putExtra("picker", "1").putExtra("key", key));
                    } else {
                        Intent intent = new Intent(key);
                        // The overlay screen is opened for this app through its "package:" URI.
                        if (key.equals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)) intent.setData(Uri.parse("package:" + getPackageName()));
                        // startActivity throws when no activity handles the action; the catch then
                        // leaves the tap without effect.
                        try {
                            startActivity(intent);
                        } catch (Exception ignored) {
                        }
                    }
                });
                return button;
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (!uiReady) return;
        String tag = button.getTag().toString();
        // Strips the two-character "r:" prefix to get the run token.
        if (tag.startsWith(RUN + ":")) toggleRunMode(tag.substring(2), isChecked);
        else saveSetting(isChecked, tag);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // NO_ID arrives when the group's selection is cleared, and then there is nothing to stage.
        if (!uiReady || checkedId == View.NO_ID) return;
        String key = group.getTag().toString();
        // Each radio button's tag is its option string.
        String value = group.findViewById(checkedId).getTag().toString();
        for (Object[] row : rows) {
            // The row with this key decides the stored type: for INT_CHOICE, "2" is staged as the
            // int 2; for CHOICE, the string itself is staged.
            if (row[1].equals(key)) saveSetting(row[0].equals(INT_CHOICE) ? (Object) Integer.valueOf(value) : value, key);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user are staged, not setProgress calls.
        if (!uiReady || !fromUser) return;
        String key = seekBar.getTag().toString();
        for (Object[] row : rows) {
            // The title is the first child of the box that buildRow made for this bar.
            if (row[1].equals(key)) ((TextView) ((LinearLayout) seekBar.getParent()).getChildAt(0)).setText(getString((Integer) row[2]) + ": " + progress);
        }
        saveSetting(progress, key);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /** Done: copies every staged value of this category to its live key, then marks it saved. */
    @Override
    public void onClick(View view) {
        if (view.getId() != R.id.done) return;
        PrefsEditor edit = prefs.createValues();
        for (Object[] row : rows) {
            String kind = (String) row[0], key = (String) row[1];
            // Values are read through the staged getters, so a row never touched writes its live
            // value, or the table default if there is none, to the live key.
            if (kind.equals(BOOL)) edit.putBoolean(key, stagedBoolean(key, (Boolean) row[3]));
            else if (kind.equals(INT) || kind.equals(INT_CHOICE)) edit.putInt(key, stagedInt(key, (Integer) row[3]));
            else if (kind.equals(CHOICE) || kind.equals(TIME) || kind.equals(TEXT)) edit.putString(key, stagedString(key, (String) row[3]));
            else if (kind.equals(RUN)) edit.putString(RUN_KEY, stagedString(RUN_KEY, RUN_DEFAULT));
        }
        // Only a successful commit marks the category saved and notifies readers; on failure the
        // alert stays visible.
        if (edit.commit()) {
            saved = true;
            alertView.setVisibility(View.GONE);
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("ChangesSaved_" + TAG_Category, true).apply();
            // Tells the services and screens that read the live keys that values have changed.
            SettingsManager.getInstance(getApplicationContext()).setSettingsChanged();
            Toast.makeText(this, getString(R.string.saved), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, getString(R.string.not_saved), Toast.LENGTH_LONG).show();
        }
    }

    /** Keeps the saved flag so the hub shows "not saved" until Done. */
    @Override
    public void onPause() {
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("ChangesSaved_" + TAG_Category, saved).apply();
        super.onPause();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves like Back.
        onBackPressed();
        return true;
    }
}
