/*
 * Runs the settings screen for an "AOD +" mode: a set of switches, a minutes seek bar and
 * sleep-schedule start and end times. Every user change goes through saveSetting, which writes to
 * an "st_"-prefixed key and then reloads the fields with loadSettings. The Done button copies
 * those fields to unprefixed keys and marks the category as saved. The saved flag is stored per
 * category in the default SharedPreferences on pause and read back in onCreate, where it drives an
 * unsaved-changes notice. While loadSettings sets widgets from code, uiReady is false so the
 * change listeners ignore those updates.
 */
package com.zenravia.aoe.ui;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;

import com.zenravia.aoe.R;
import com.zenravia.aoe.utils.AOESeekBar;

import androidx.appcompat.app.AppCompatActivity;
import app.init.SettingsManager;
import store.PrefsEditor;
import prefs.PrefsProvider;
import insets.InsetsListener;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.app.AlertDialog;
import window.WindowUtils;
import androidx.core.view.ViewCompat;

import java.util.List;
import java.util.Set;

/**
 * The activity is its own listener for clicks, checked changes and seek bar events, and each
 * handler branches by comparing the source view with the stored fields or by view id.
 */
public class SaAod extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
    // Stored preference-loaded values
    public boolean aodPlus;
    public boolean runOverAodHideTemp;
    public boolean aodAfterLock;
    public boolean aodAminute;
    public boolean aodSchedule;
    public boolean aodCharge;
    /**
     * Defaults to 1 when no value is stored, and is shown both as the seek bar progress and inside
     * the after-lock switch label.
     */
    public int aodAfterLockMinutes;
    /**
     * Both values must be an hour and a minute separated by a colon, because showTimePicker parses
     * each part as an int; the defaults are "23:00" and "10:00".
     */
    public String sleepStart, sleepEnd;

    // Views & switches
    public TextView alertView;
    public Button doneButton;
    public CheckBox grantAccessibilityService;
    public SwitchCompat enableAodSwitch;
    public SwitchCompat aodAfterLockSwitch;
    public SwitchCompat aodAminuteSwitch;

    public SwitchCompat enableRunOverAodHideTemp;
    public SwitchCompat aodChargeSwitch;
    public SwitchCompat aodScheduleSwitch;
    public LinearLayout aodScheduleSettings;
    public TextView aodScheduleStart, aodScheduleEnd;
    public AOESeekBar aodAfterLockSeekBar;

    // Flags
    public boolean uiReady;
    /**
     * Read from the "pw_new" key in onCreate; it picks the Done button icon and decides whether
     * Done saves or opens the premium dialog.
     */
    public boolean isPremium;
    /**
     * Cleared by every saveSetting call and set again only after a successful Done commit; onPause
     * persists it under "ChangesSaved_" plus TAG_Category.
     */
    public boolean saved;
    public boolean successfulSave;
    public boolean accessibilityCheck;
    public boolean openedAccessibilitySettings;
    /**
     * Set to "cat_aod" in onCreate and used only as the suffix of the ChangesSaved key.
     */
    public String TAG_Category;
    public SettingsManager prefs;

    public static final int DEFAULT_INDEX = 0;

    /**
     * Always refreshes the fields from the "st_" keys; only when gui is true does it also push
     * them into the widgets, so this variant must run after onCreate has found the views.
     */
    public final void loadSettings(boolean gui) {
        aodPlus = prefs.getBoolean("st_isAodPlus", false);
        aodAfterLock = prefs.getBoolean("st_isAodAfterLock", false);
        aodAminute = prefs.getBoolean("st_isAodAminute", false);
        runOverAodHideTemp = prefs.getBoolean("st_RunOverAODHIDETemp", false);
        aodCharge = prefs.getBoolean("st_isAodCharge", false);
        aodSchedule = prefs.getBoolean("st_isAodSchedule", false);
        aodAfterLockMinutes = prefs.getInt("st_aodAfterLockMinutes", 1);
        sleepStart = prefs.getString("st_aod_sleep_start", "23:00");
        sleepEnd = prefs.getString("st_aod_sleep_end", "10:00");
        if (gui) {
            // Lowered so that the setChecked calls below, which fire onCheckedChanged, do not
            // write the same values back through saveSetting; it is raised again at the end.
            uiReady = false;
            grantAccessibilityService.setChecked(checkAccessibilityService(true));
            // The switch shows on only when the stored flag is set and the accessibility service
            // is enabled; for example, a stored true with the service off shows the switch off.
            enableAodSwitch.setChecked(aodPlus && checkAccessibilityService(true));
            aodAfterLockSwitch.setChecked(aodAfterLock);
            aodAminuteSwitch.setChecked(aodAminute);
            enableRunOverAodHideTemp.setChecked(runOverAodHideTemp);
            aodChargeSwitch.setChecked(aodCharge);
            aodScheduleSwitch.setChecked(aodSchedule);
            aodScheduleSettings.setVisibility(aodSchedule ? View.VISIBLE : View.GONE);
            aodAfterLockSeekBar.setVisibility(aodAfterLock ? View.VISIBLE : View.GONE);
            // The label is formatted with the minute count, so it stays in step with the seek bar
            // after every reload.
            aodAfterLockSwitch.setText(getString(R.string.butaodafterlock, aodAfterLockMinutes));
            aodAfterLockSeekBar.setProgress(aodAfterLockMinutes);
            aodScheduleStart.setText(sleepStart);
            aodScheduleEnd.setText(sleepEnd);
            // When the mode is off, the dependent controls are dimmed to half opacity and made
            // non-clickable; onCheckedChanged repeats the same two blocks when the main switch is
            // toggled by the user.
            if (!aodPlus) {
                aodAfterLockSeekBar.setAlpha(0.5f);
                aodAfterLockSeekBar.setClickable(false);
                aodAfterLockSwitch.setAlpha(0.5f);
                aodAfterLockSwitch.setClickable(false);
                aodAminuteSwitch.setAlpha(0.5f);
                aodAminuteSwitch.setClickable(false);
                enableRunOverAodHideTemp.setAlpha(0.5f);
                enableRunOverAodHideTemp.setClickable(false);
                aodChargeSwitch.setAlpha(0.5f);
                aodChargeSwitch.setClickable(false);
                aodScheduleSwitch.setAlpha(0.5f);
                aodScheduleSwitch.setClickable(false);
            } else {
                aodAfterLockSeekBar.setAlpha(1f);
                aodAfterLockSeekBar.setClickable(true);
                aodAfterLockSwitch.setAlpha(1f);
                aodAfterLockSwitch.setClickable(true);
                aodAminuteSwitch.setAlpha(1f);
                aodAminuteSwitch.setClickable(true);
                enableRunOverAodHideTemp.setAlpha(1f);
                enableRunOverAodHideTemp.setClickable(true);
                aodChargeSwitch.setAlpha(1f);
                aodChargeSwitch.setClickable(true);
                aodScheduleSwitch.setAlpha(1f);
                aodScheduleSwitch.setClickable(true);
            }
            uiReady = true;
        }
    }

    /**
     * Reads the secure setting that lists the enabled accessibility services as flattened
     * component names and does a substring test for this package followed by
     * "/com.zenravia.aoe.lock.as". When check is false it also opens the Gdpr screen with extras
     * explaining why access is needed; the return value is still the current state in both cases.
     */
    public final boolean checkAccessibilityService(boolean check) {
        String service = Settings.Secure.getString(getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        // A null setting, which occurs when no service has ever been enabled, counts as not
        // enabled.
        boolean enabled = service != null && service.contains(getPackageName() + "/com.zenravia.aoe.lock.as");
        if (!check){
            Intent gdpr = new Intent(this, Gdpr.class);
            gdpr.putExtra("accessibility", true);
            gdpr.putExtra("msg", getString(R.string.acccess_feature_used));
            gdpr.putExtra("content", getString(R.string.grant_ambient_use));
            gdpr.putExtra("compoundButton", "null");
            startActivity(gdpr);
        }
        return enabled;
    }

    /**
     * Prefixes the key with "st_" and picks the write by the value's runtime type; a value of any
     * other type writes nothing, but still clears saved and reloads.
     */
    public final void saveSetting(Object value, String key) {
        // Any change marks the screen unsaved until Done succeeds.
        saved = false;
        if (value instanceof String str) {
            PrefsEditor edit = prefs.createValues();
            ((ContentValues) edit.values).put("st_" + key, str);
            edit.commit();
        } else if (value instanceof Integer i) {
            PrefsEditor edit = prefs.createValues();
            ((ContentValues) edit.values).put("st_" + key, i);
            edit.commit();
        } else if (value instanceof Float f) {
            PrefsEditor edit = prefs.createValues();
            ((ContentValues) edit.values).put("st_" + key, f);
            edit.commit();
        } else if (value instanceof Boolean b) {
            PrefsEditor edit = prefs.createValues();
            edit.putBoolean("st_" + key, b);
            edit.commit();
        }
        // Reloads only the fields, not the widgets, so no listener runs again and the fields match
        // what was just stored.
        loadSettings(false);
    }

    /**
     * Splits the current start or end time on ":"; for example "23:00" gives hour 23 and minute 0
     * as the picker's initial value.
     */
    public final void showTimePicker(boolean isStart) {
        int hour, minute;
        if (isStart) {
            hour = Integer.valueOf(sleepStart.split(":")[0]);
            minute = Integer.valueOf(sleepStart.split(":")[1]);
        } else {
            hour = Integer.valueOf(sleepEnd.split(":")[0]);
            minute = Integer.valueOf(sleepEnd.split(":")[1]);
        }
        // The last argument turns off 24-hour display, and the chosen time is handed to a
        // TimeSetListener built with this activity and the isStart flag.
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar,
                new TimeSetListener(this, isStart, 2), hour, minute, false);
        // Showing a dialog while the activity is finishing can fail, so in that case it is
        // skipped.
        if (!isFinishing()){
            timePickerDialog.show();
        }
    }

    /**
     * Re-reads the real accessibility state on any returning result so the checkbox follows the
     * system setting.
     */
    @Override
    public final void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        this.grantAccessibilityService.setChecked(checkAccessibilityService(true));
        if (accessibilityCheck) {
            accessibilityCheck = false;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // prefs has to be assigned first, because every later read and all of loadSettings depend
        // on it.
        prefs = PrefsProvider.get(this);
        WindowUtils.setupWindow(getWindow());
        // Lets the layout extend under the system bars; the insets listener on the container then
        // supplies the padding.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.sa_aod);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.container);
        ViewCompat.setOnApplyWindowInsetsListener(linearLayout, new InsetsListener(13));
        String string = getString(R.string.aod) + " +";
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(string);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().show();
        }
        findViewById(R.id.expanded_layout);
        TextView textView = (TextView) findViewById(R.id.extend_title);
        TextView textView2 = (TextView) findViewById(R.id.extend_subtitle);
        textView.setText(string);
        // The subtitle combines a description string, the device manufacturer and the AOD label.
        textView2.setText(getString(R.string.aod_des) + " " + Build.MANUFACTURER + " " + getString(R.string.aod));
        TAG_Category = "cat_aod";
        enableAodSwitch = (SwitchCompat) findViewById(R.id.enable_aod);
        grantAccessibilityService = (CheckBox) findViewById(R.id.grant_accessibility);
        alertView = (TextView) findViewById(R.id.alertCard);

        enableAodSwitch = (SwitchCompat) findViewById(R.id.enable_aod);
        aodAfterLockSwitch = (SwitchCompat) findViewById(R.id.aod_afterlock);
        aodAminuteSwitch = (SwitchCompat) findViewById(R.id.aod_aminute);
        enableRunOverAodHideTemp = (SwitchCompat) findViewById(R.id.app_logic_saver_temp);
        aodChargeSwitch = (SwitchCompat) findViewById(R.id.aod_charge);
        aodScheduleSwitch = (SwitchCompat) findViewById(R.id.aod_schedule);
        aodScheduleSettings = (LinearLayout) findViewById(R.id.aod_schedule_settings);
        aodScheduleStart = (TextView) findViewById(R.id.aod_schedule_start_btn);
        aodScheduleEnd = (TextView) findViewById(R.id.aod_schedule_end_btn);
        aodAfterLockSeekBar = (AOESeekBar) findViewById(R.id.aodAfterLockMinutesSeekBar);
        grantAccessibilityService.setOnCheckedChangeListener(this);
        enableAodSwitch.setOnCheckedChangeListener(this);
        aodAfterLockSwitch.setOnCheckedChangeListener(this);
        aodAminuteSwitch.setOnCheckedChangeListener(this);
        enableRunOverAodHideTemp.setOnCheckedChangeListener(this);
        aodChargeSwitch.setOnCheckedChangeListener(this);
        aodScheduleSwitch.setOnCheckedChangeListener(this);
        aodScheduleStart.setOnClickListener(this);
        aodScheduleEnd.setOnClickListener(this);
        aodAfterLockSeekBar.setOnSeekBarChangeListener(this);
        // Appends " +" to the switch text that comes from the layout, to match the title.
        enableAodSwitch.setText(enableAodSwitch.getText() + " +");
        Button button = (Button) findViewById(R.id.done);
        doneButton = button;
        if (button != null) {
            button.setOnClickListener(this);
        }
        // Reads the ChangesSaved flag from the default SharedPreferences, defaulting to true. If
        // the entry holds a different type, getBoolean throws, the entry is removed, and saved
        // keeps its field default of false.
        try {
            saved = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("ChangesSaved_" + TAG_Category, true);
        } catch (ClassCastException unused) {
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().remove("ChangesSaved_" + TAG_Category).apply();
        }
        isPremium = prefs.getBoolean("pw_new", false);
        // When changes are unsaved the notice says so; otherwise it is hidden unless the
        // accessibility service is missing, in which case it shows a permission message instead.
        if (!saved && alertView != null) {
            alertView.setText("- " + string + ": " + getString(R.string.not_saved));
            alertView.setVisibility(View.VISIBLE);
        } else if (alertView != null) {
            alertView.setVisibility(View.GONE);
            if (!checkAccessibilityService(true)){
                alertView.setText("- " + getString(R.string.permission));
                alertView.setVisibility(View.VISIBLE);
            }
        }
        // Non-premium users see a premium icon at the start of the Done button, and premium users
        // see no icon.
        if (!isPremium) {
            doneButton.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.premium, 0, 0, 0);
        } else if (isPremium) {
            doneButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * Only warns with a red toast and then leaves normally; the values already written to the
     * "st_" keys stay in place.
     */
    @Override 
    public final void onBackPressed() {
        if (!saved) {
            alertView.setVisibility(View.VISIBLE);
            Toast.makeText(getApplicationContext(), Html.fromHtml("<font color='#dd7070' ><b>" + getString(R.string.not_saved) + "</b></font>", Html.FROM_HTML_MODE_LEGACY), Toast.LENGTH_LONG).show();
        }
        super.onBackPressed();
    }

    @Override 
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        String tag = compoundButton.getTag().toString();
        // Handles only user changes, since uiReady is false while loadSettings sets the widgets.
        if (z && uiReady) {
            // Turning this switch on needs notification-listener access, which is checked in two
            // ways before the switch is accepted.
            if (compoundButton == enableRunOverAodHideTemp) {
                Set enabledListeners = NotificationManagerCompat.getEnabledListenerPackages(this);
                boolean contains = enabledListeners.contains(getPackageName());
                boolean isServiceRunning = false;
                ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                if (activityManager != null) {
                    // Scans the running services for the Nli class; on newer Android versions this
                    // call returns only the caller's own services.
                    List<ActivityManager.RunningServiceInfo> runningServices = activityManager.getRunningServices(Integer.MAX_VALUE);
                    for (ActivityManager.RunningServiceInfo runningServiceInfo : runningServices) {
                        if ("com.zenravia.aoe.notifications.Nli".equals(runningServiceInfo.service.getClassName())) {
                            isServiceRunning = true;
                            break;
                        }
                    }
                }
                // From Android 8.1 on, listener access for the Nli component is asked of the
                // NotificationManager, and the service scan is not used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    boolean access = notificationManager != null && NotificationAccessHelper.hasListenerAccess(notificationManager, new ComponentName("com.zenravia.aoe", "com.zenravia.aoe.notifications.Nli"));

                    // With access present the value is saved and the method returns early,
                    // skipping the shared saveSetting call below.
                    if (contains || access) {
                        saveSetting(z, tag);
                        return;
                    }
                } else if (contains || isServiceRunning) {
                    saveSetting(z, tag);
                    return;
                }
                // Without access, a non-cancelable dialog asks the user to enable it. Execution
                // then falls through to the shared saveSetting call, so the switch value is stored
                // either way.
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
                builder.setTitle(getString(R.string.admin_noty));
                builder.setMessage(getString(R.string.give_admin_noty));
                builder.setCancelable(false);
                builder.setPositiveButton(getString(R.string.enable), new DialogButtonListener(this, 0));
                builder.setNegativeButton(getString(R.string.cancel), new DialogButtonListener(this, 1));
                final Dialog create = builder.create();
                if (!isFinishing() && !create.isShowing()) {
                    create.setOnShowListener(new DialogShowListener(this, 4));
                    create.show();
                }
            }
            else if (compoundButton == aodScheduleSwitch) {
                aodScheduleSettings.setVisibility(View.VISIBLE);
            }
            else if (compoundButton == aodAfterLockSwitch) {
                aodAfterLockSeekBar.setVisibility(View.VISIBLE);
            }
            else if (compoundButton == grantAccessibilityService) {
                checkAccessibilityService(false);
                return;
            }
            else if (compoundButton == enableAodSwitch) {
                // If the service is not enabled, the explanation screen opens and nothing is
                // saved, so the stored flag stays off even though the switch shows on until the
                // next loadSettings(true).
                if (!checkAccessibilityService(true)) {
                    checkAccessibilityService(false);
                    return;
                }
                // Restores the dependent controls, which loadSettings dims whenever the mode is
                // off.
                aodAfterLockSeekBar.setAlpha(1f);
                aodAfterLockSeekBar.setClickable(true);
                aodAfterLockSwitch.setAlpha(1f);
                aodAfterLockSwitch.setClickable(true);
                aodAminuteSwitch.setAlpha(1f);
                aodAminuteSwitch.setClickable(true);
                enableRunOverAodHideTemp.setAlpha(1f);
                enableRunOverAodHideTemp.setClickable(true);
                aodChargeSwitch.setAlpha(1f);
                aodChargeSwitch.setClickable(true);
                aodScheduleSwitch.setAlpha(1f);
                aodScheduleSwitch.setClickable(true);
            }
            saveSetting(z, tag);
        } else if (!z && uiReady) {
            if (compoundButton == aodScheduleSwitch) {
                aodScheduleSettings.setVisibility(View.GONE);
            }
            else if (compoundButton == aodAfterLockSwitch) {
                aodAfterLockSeekBar.setVisibility(View.GONE);
            }
            else if (compoundButton == grantAccessibilityService) {
                Intent intent;
                try {
                    intent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
                    startActivity(intent);
                    openedAccessibilitySettings = true;
                    accessibilityCheck = true;
                } catch (ActivityNotFoundException ignored) {
                }
                return;
            }
            else if (compoundButton == enableAodSwitch) {
                // Dims and disables the dependent controls, matching the off state that
                // loadSettings sets.
                aodAfterLockSeekBar.setAlpha(0.5f);
                aodAfterLockSeekBar.setClickable(false);
                aodAfterLockSwitch.setAlpha(0.5f);
                aodAfterLockSwitch.setClickable(false);
                aodAminuteSwitch.setAlpha(0.5f);
                aodAminuteSwitch.setClickable(false);
                enableRunOverAodHideTemp.setAlpha(0.5f);
                enableRunOverAodHideTemp.setClickable(false);
                aodChargeSwitch.setAlpha(0.5f);
                aodChargeSwitch.setClickable(false);
                aodScheduleSwitch.setAlpha(0.5f);
                aodScheduleSwitch.setClickable(false);
            }
            saveSetting(z, tag);
        }
    }

    @Override 
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.done) {
            // The premium key is read again here, so a purchase made after onCreate still lets
            // Done save.
            if (!this.isPremium) {
                if (!prefs.getBoolean("pw_new", false)) {
                    View inflate = getLayoutInflater().inflate(R.layout.premium_dialog, null);
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
                    builder.setCancelable(true);
                    builder.setView(inflate);
                    final Dialog create = builder.create();
                    create.setOnShowListener(new DialogOwnerHolder(this, inflate, 0));
                    if (!isFinishing()) {
                        create.show();
                    }
                    return;
                }
            }
            // Copies the in-memory fields, which came from the "st_" keys, to the unprefixed keys
            // and sets the ChangesSaved flag, all in one synchronous commit.
            PrefsEditor edit = this.prefs.createValues();
            edit.putBoolean("ChangesSaved_" + this.TAG_Category, true);
            edit.putBoolean("isAodPlus", this.aodPlus);
            edit.putBoolean("RunOverAODHIDETemp", this.runOverAodHideTemp);
            edit.putBoolean("isAodAfterLock", this.aodAfterLock);
            edit.putBoolean("isAodAminute", this.aodAminute);
            edit.putBoolean("isAodSchedule", this.aodSchedule);
            edit.putBoolean("isAodCharge", this.aodCharge);
            edit.putInt("aodAfterLockMinutes", this.aodAfterLockMinutes);
            edit.putString("aod_sleep_start", this.sleepStart);
            edit.putString("aod_sleep_end", this.sleepEnd);
            this.successfulSave = edit.commit();
            // Only a successful commit clears the unsaved state and hides the notice; a failed one
            // leaves both as they are.
            if (this.successfulSave) {
                this.saved = true;
                this.alertView.setVisibility(View.GONE);
            }
            SettingsManager.getInstance(getApplicationContext()).setSettingsChanged();
            SettingsManager.getInstance(getApplicationContext()).setSettingsChanged();
            // Green toast on success, red toast on failure.
            if (successfulSave) {
                Toast.makeText(this, Html.fromHtml("<font color='#6BDB79' ><b>" + getString(R.string.saved) + "</b></font>", Html.FROM_HTML_MODE_LEGACY), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, Html.fromHtml("<font color='#dd7070' ><b>" + getString(R.string.not_saved) + "</b></font>", Html.FROM_HTML_MODE_LEGACY), Toast.LENGTH_LONG).show();
            }
        }
        else if (id == R.id.aod_schedule_start_btn) {
            showTimePicker(true);
        }
        else if (id == R.id.aod_schedule_end_btn) {
            showTimePicker(false);
        }
    }

    /**
     * Persists the saved flag so that the unsaved notice appears again the next time the screen is
     * opened.
     */
    @Override 
    public final void onPause() {
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("ChangesSaved_" + TAG_Category, saved).apply();
        super.onPause();
    }

    /**
     * Left empty because the value is saved only when the drag ends, in onStopTrackingTouch.
     */
    @Override 
    public final void onProgressChanged(SeekBar seekBar, int i, boolean z) {
    }

    /**
     * Reloads the widgets each time the screen returns, so changes made in system settings, such
     * as the accessibility service, show up.
     */
    @Override 
    public final void onResume() {
        super.onResume();
        loadSettings(true);
        if (this.openedAccessibilitySettings) {
            this.openedAccessibilitySettings = false;
        }
    }

    @Override 
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Saves the final progress under the seek bar's tag; for example, releasing at 5 stores 5 and
     * relabels the after-lock switch with 5.
     */
    @Override 
    public final void onStopTrackingTouch(SeekBar seekBar) {
        if (uiReady) {
            String tag = seekBar.getTag().toString();
            saveSetting(seekBar.getProgress(), tag);
            if (seekBar == aodAfterLockSeekBar) {
                aodAfterLockSwitch.setText(getString(R.string.butaodafterlock, seekBar.getProgress()));
            }
        }
    }

    /**
     * A header tagged "x_head" is reduced to "x", which finds the card tagged "x_card" inside
     * setting_content and the title tagged "x" inside the header. The card's visibility is
     * toggled, and the end arrow is swapped while the start drawable is kept.
     */
    public void toggleCard(View view) {
        String replace = view.getTag().toString().replace("_head", "");
        LinearLayout linearLayout = (LinearLayout) ((LinearLayout) findViewById(R.id.setting_content)).findViewWithTag(replace + "_card");
        TextView textView = (TextView) view.findViewWithTag(replace);
        if (linearLayout.getVisibility() == View.VISIBLE) {
            linearLayout.setVisibility(View.GONE);
            Drawable[] compoundDrawablesRelative = textView.getCompoundDrawablesRelative();
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(compoundDrawablesRelative[0], null, getDrawable(R.drawable.ic_arrow_down), null);
            return;
        }
        linearLayout.setVisibility(View.VISIBLE);
        Drawable[] compoundDrawablesRelative2 = textView.getCompoundDrawablesRelative();
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(compoundDrawablesRelative2[0], null, getDrawable(R.drawable.ic_arrow_up), null);
    }

    /**
     * The toolbar up arrow goes through onBackPressed, so it shows the same unsaved warning, and
     * returning true marks the event as handled.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
