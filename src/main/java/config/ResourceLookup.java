/*
 * The settings reader that window.WindowUtils.resourceLookup holds: lookup returns the value
 * stored under key in the multi-process store (as text), or null when none is stored, so
 * SettingsManager's getters fall back to the caller's default.
 */
package config;

import android.content.Context;

import com.zenravia.aoe.utils.MultiprocessPreferences;

public final class ResourceLookup {

    public Object lookup(Context context, String key, String type) {
        return MultiprocessPreferences.read(context, key, type);
    }
}
