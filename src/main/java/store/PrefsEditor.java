/*
 * The settings editor that SettingsManager.createValues()/edit() hands out: the put* calls
 * gather values in a ContentValues, and commit (apply and save are its other spellings) writes
 * them in one go to the multi-process store, where every process's SettingsManager reads them.
 */
package store;

import android.content.ContentValues;
import android.content.Context;

import com.zenravia.aoe.utils.MultiprocessPreferences;

public final class PrefsEditor {
    public final int kind;
    public ContentValues values;
    public Context context;

    public PrefsEditor(int kind) {
        this.kind = kind;
    }

    public PrefsEditor putInt(String key, int value) {
        values.put(key, value);
        return this;
    }

    public PrefsEditor putBoolean(String key, boolean value) {
        values.put(key, value);
        return this;
    }

    public PrefsEditor putString(String key, String value) {
        values.put(key, value);
        return this;
    }

    public PrefsEditor putFloat(String key, float value) {
        values.put(key, value);
        return this;
    }

    public boolean commit() {
        return MultiprocessPreferences.write(context, values);
    }

    public void apply() {
        commit();
    }

    public boolean save() {
        return commit();
    }
}
