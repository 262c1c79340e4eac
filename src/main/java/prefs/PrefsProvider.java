/*
 * The one accessor of the app's settings: every form the callers use hands back the one
 * SettingsManager, whose getters read the multi-process store and whose createValues()/edit()
 * editor writes to it.
 */
package prefs;

import android.content.Context;

import app.init.SettingsManager;

public final class PrefsProvider {

    private PrefsProvider() {}

    public static SettingsManager get(Context context) {
        return SettingsManager.getInstance(context);
    }

    public static SettingsManager getSettings(Context context) {
        return get(context);
    }

    public static SettingsManager obtain(Context context) {
        return get(context);
    }

    public static SettingsManager getInstance(Context context) {
        return get(context);
    }

    public static SettingsManager settings(Context context) {
        return get(context);
    }
}
