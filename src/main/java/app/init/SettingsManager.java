/*
 * Holds a Context and uses it to read and write the app's settings and to record settings changes
 * in the "settingsPref" SharedPreferences. (Two library classes R8 merged into it now stand in
 * MergedLibraryParts.) Each set*Changed method writes a key int, sometimes with extra
 * data, together with a fresh System.nanoTime() stamp in a single apply(), so the stamp key shows
 * that its paired values were rewritten. The get* methods read typed values through the static
 * WindowUtils.resourceLookup and fall back to the caller's default when no lookup is installed
 * or nothing is stored under the key.
 */
package app.init;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import window.WindowUtils;

public final class SettingsManager {

    /**
     * Volatile so that a thread reading it outside the lock in getInstance sees a fully
     * constructed manager.
     */
    public static volatile SettingsManager instance;

    public Context context;

    public SettingsManager() {}

    /**
     * Double-checked locking: the unlocked check skips the monitor once the instance is set, and
     * the second check inside the lock stops two racing callers from both constructing one. The
     * first caller's context wins, later arguments are ignored, and mode 0 keeps that context
     * exactly as given.
     */
    public static SettingsManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SettingsManager.class) {
                if (instance == null) {
                    instance = new SettingsManager(context, 0);
                }
            }
        }
        return instance;
    }

    // Mode 1 keeps the application context, any other mode the given one.
    public SettingsManager(Context context, int i) {
        switch (i) {
            case 1:
                this.context = context.getApplicationContext();
                return;
            default:
                this.context = context;
                return;
        }
    }

    /**
     * Builds a PrefsEditor holding an empty ContentValues and this manager's context; nothing is
     * written to preferences here.
     */
    public store.PrefsEditor createValues() {
      Context context = this.context;
      store.PrefsEditor prefsEditor = new store.PrefsEditor(5);
      prefsEditor.values = new ContentValues();
      prefsEditor.context = context;
      return prefsEditor;
    }

    public store.PrefsEditor edit() {
      return createValues();
    }

    public void setSettingsChanged() {
      context.getSharedPreferences("settingsPref", 0)
              .edit()
              .putLong("SETTINGS_CHANGED", System.nanoTime())
              .apply();
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE. SharedPreferences reports only keys whose value differs, so
     * the fresh nanoTime stamp makes every call count as a change even when s repeats; apply
     * updates memory at once and writes to disk in the background.
     */
    public void setAsChanged(int s) {
      Context context2 = context;
      context2.getSharedPreferences("settingsPref", 0)
              .edit()
              .putInt("AS_CHANGED_KEY", s)
              .putLong("AS_CHANGED", System.nanoTime())
              .apply();
    }

    public void setLasChanged(int s) {
      context.getSharedPreferences("settingsPref", 0)
              .edit()
              .putInt("LAS_CHANGED_KEY", s)
              .putLong("LAS_CHANGED", System.nanoTime())
              .apply();
    }

    public void setNliChanged(int s) {
      context.getSharedPreferences("settingsPref", 0)
              .edit()
              .putInt("NLI_CHANGED_KEY", s)
              .putLong("NLI_CHANGED", System.nanoTime())
              .apply();
    }

    public void setNliBundleChanged(int s, Bundle o) {
      SharedPreferences.Editor edit = context.getSharedPreferences("settingsPref", 0)
              .edit();
      edit.putInt("NLI_BUNDLE_CHANGED_KEY", s);
      // Only codes 10001, 10003, 10004 and 10010 read the bundle, so o must be non-null for them
      // and is ignored for any other code. For example, s 10004 with remindAfter 5 stores 5 under
      // NLI_BUNDLE_CHANGED_I. Slots this call does not write keep earlier values, so the key tells
      // which slot is current.
      if (s == 10001)
        edit.putInt("NLI_BUNDLE_CHANGED_I", o.getInt("tempScreenTimeout"));
      if (s == 10004)
        edit.putInt("NLI_BUNDLE_CHANGED_I", o.getInt("remindAfter"));
      if (s == 10003)
        edit.putBoolean("NLI_BUNDLE_CHANGED_B", o.getBoolean("afterPowerButton"));
      if (s == 10010) {
        edit.putBoolean("NLI_BUNDLE_CHANGED_B", o.getBoolean("notification_intent"));
      }
      if (s == 10010) {
        edit.putString("NLI_BUNDLE_CHANGED_S", o.getString("noti_key"));
      }
      edit.putLong("NLI_BUNDLE_CHANGED", System.nanoTime());
      edit.apply();
    }

    /**
     * Always writes the fixed key 10001; only the stamp differs between calls.
     */
    public void setWpChanged() {
      context.getSharedPreferences("settingsPref", 0)
              .edit()
              .putInt("WP_CHANGED_KEY", 10001)
              .putLong("WP_CHANGED", System.nanoTime())
              .apply();
    }

    public void setMaChanged(int s) {
      context.getSharedPreferences("settingsPref", 0)
              .edit()
              .putInt("MA_CHANGED_KEY", s)
              .putLong("MA_CHANGED", System.nanoTime())
              .apply();
    }

    public void setPremiumSettingsChanged(int s) {
      context.getSharedPreferences("settingsPref", 0)
              .edit()
              .putInt("PREMIUM_SETTINGS_CHANGED_KEY", s)
              .putLong("PREMIUM_SETTINGS_CHANGED", System.nanoTime())
              .apply();
    }

    public void setSubSettingsChanged(int s) {
      context.getSharedPreferences("settingsPref", 0)
              .edit()
              .putInt("SUB_SETTINGS_CHANGED_KEY", s)
              .putLong("SUB_SETTINGS_CHANGED", System.nanoTime())
              .apply();
    }

    /**
     * The string is stored as given, and putString with null removes that entry.
     */
    public void setWpBundleChanged(String s, int i) {
      context.getSharedPreferences("settingsPref", 0)
              .edit()
              .putInt("WP_BUNDLE_CHANGED_KEY", i)
              .putString("WP_BUNDLE_CHANGED_DATA", s)
              .putLong("WP_BUNDLE_CHANGED", System.nanoTime())
              .apply();
    }

    public void setMaBundleChanged(String s, int i) {
      context.getSharedPreferences("settingsPref", 0)
              .edit()
              .putInt("MA_BUNDLE_CHANGED_KEY", i)
              .putString("MA_BUNDLE_CHANGED_DATA", s)
              .putLong("MA_BUNDLE_CHANGED", System.nanoTime())
              .apply();
    }

    public void setAsBundleChanged(String s, int i) {
      context.getSharedPreferences("settingsPref", 0)
              .edit()
              .putInt("AS_BUNDLE_CHANGED_KEY", i)
              .putString("AS_BUNDLE_CHANGED_DATA", s)
              .putLong("AS_BUNDLE_CHANGED", System.nanoTime())
              .apply();
    }

    public boolean getBoolean(String str, boolean defaultValue) {
        String value;
        boolean returnValue = defaultValue;
        if (WindowUtils.resourceLookup != null) {
            Object result = WindowUtils.resourceLookup.lookup(context, str, "boolean");
            if (result != null) {
                value = String.valueOf(result);
                if (value.length() > 1)
                    returnValue = Boolean.parseBoolean(value);
                else
                    returnValue = (Integer.parseInt(value) == 1);
            }
        }
        return returnValue;
    }

    /**
     * The lookup result goes through String.valueOf and is then parsed, so 2.5 and "2.5" both give
     * 2.5f, while non-numeric text throws NumberFormatException.
     */
    public float getFloat(String str, float defaultValue) {
        float returnValue = defaultValue;
        if (WindowUtils.resourceLookup != null) {
            Object value = WindowUtils.resourceLookup.lookup(context, str, "float");
            if (value != null) {
                returnValue = Float.valueOf(String.valueOf(value));
            }
        }
        return returnValue;
    }

    /**
     * Same path as getFloat: "7" gives 7, while "7.0" or a number outside the int range throws
     * NumberFormatException.
     */
    public int getInt(String str, int defaultValue) {
        int returnValue = defaultValue;
        if (WindowUtils.resourceLookup != null) {
            Object value = WindowUtils.resourceLookup.lookup(context, str, "integer");
            if (value != null) {
                returnValue = Integer.valueOf(String.valueOf(value));
            }
        }
        return returnValue;
    }

    /**
     * The result is cast, not converted, so a non-String value from the lookup throws
     * ClassCastException.
     */
    public String getString(String str, String defaultValue) {
        String returnValue = defaultValue;
        if (WindowUtils.resourceLookup != null) {
            Object value = WindowUtils.resourceLookup.lookup(context, str, "string");
            if (value != null) {
                returnValue = (String) value;
            }
        }
        return returnValue;
    }
}
