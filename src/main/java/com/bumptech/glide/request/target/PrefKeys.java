/*
 * The app's pref-key helper (R8 placed it in this package; it is not Glide's): builds
 * prefix + key names and reads or writes one value through the SettingsManager.
 */
package com.bumptech.glide.request.target;

import app.init.SettingsManager;
import store.PrefsEditor;

public final class PrefKeys {

    /**
     * No instances; every member is a static helper.
     */
    private PrefKeys() {}

    /**
     * Appends to the builder it is given instead of a new one, so callers must pass an empty
     * builder, because any leftover text becomes part of the key. For example, prefix "clock_" and
     * key "size" on an empty builder give "clock_size".
     */
    public static String keyFor(StringBuilder sb, String prefix, String key) {
        sb.append(prefix);
        sb.append(key);
        return sb.toString();
    }

    /**
     * defaultValue is passed straight to the SettingsManager getter, along with the combined key.
     */
    public static int intFor(StringBuilder sb, String prefix, String key, SettingsManager settings, int defaultValue) {
        return settings.getInt(keyFor(sb, prefix, key), defaultValue);
    }

    public static boolean booleanFor(StringBuilder sb, String prefix, String key, SettingsManager settings, boolean defaultValue) {
        return settings.getBoolean(keyFor(sb, prefix, key), defaultValue);
    }

    public static String stringFor(StringBuilder sb, String prefix, String key, SettingsManager settings, String defaultValue) {
        return settings.getString(keyFor(sb, prefix, key), defaultValue);
    }

    /**
     * Each put opens its own editor and commits one value, so writing two values (as the rating
     * button does) means two separate commits.
     */
    public static void putInt(SettingsManager settings, String key, int value) {
        PrefsEditor editor = settings.createValues();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void putBoolean(SettingsManager settings, String key, boolean value) {
        PrefsEditor editor = settings.createValues();
        editor.putBoolean(key, value);
        editor.commit();
    }
}
