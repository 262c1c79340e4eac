/*
 * Stand-in for MMKV (com.tencent:mmkv): the served package needs its native library, built for
 * Android devices only, which does not load on this JVM. This keeps the members the app calls and
 * stores for real: the default instance keeps its values in a JSON file in MMKV's folder
 * (files/mmkv), rewritten on every change, so they outlive the process. The app's obfuscated
 * MMKV.b() and MMKV.f() are both the no-argument static that returns an MMKV, defaultMMKV(): one
 * default instance (their keys do not overlap).
 */
package com.tencent.mmkv;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

public class MMKV {
    private static String rootDir;
    private static MMKV defaultInstance;

    private final File file;
    private final JSONObject values;

    private MMKV(File file) {
        this.file = file;
        JSONObject loaded = new JSONObject();
        if (file.exists()) {
            try {
                loaded = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                loaded = new JSONObject();
            }
        }
        this.values = loaded;
    }

    /**
     * Sets the folder and returns it; the default instance is read from it afresh.
     */
    public static synchronized String initialize(Context context) {
        rootDir = new File(context.getFilesDir(), "mmkv").getAbsolutePath();
        defaultInstance = null;
        return rootDir;
    }

    public static synchronized MMKV defaultMMKV() {
        if (rootDir == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        if (defaultInstance == null) {
            defaultInstance = new MMKV(new File(rootDir, "mmkv.default"));
        }
        return defaultInstance;
    }

    public synchronized String getString(String key, String defValue) {
        return values.has(key) ? values.optString(key, defValue) : defValue;
    }

    public synchronized int getInt(String key, int defValue) {
        return values.optInt(key, defValue);
    }

    public synchronized boolean getBoolean(String key, boolean defValue) {
        return values.optBoolean(key, defValue);
    }

    public synchronized Set<String> getStringSet(String key, Set<String> defValues) {
        JSONArray array = values.optJSONArray(key);
        if (array == null) {
            return defValues;
        }
        Set<String> set = new HashSet<>();
        for (int i = 0; i < array.length(); i++) {
            set.add(array.optString(i));
        }
        return set;
    }

    public MMKV putString(String key, String value) {
        return put(key, value);
    }

    public MMKV putInt(String key, int value) {
        return put(key, value);
    }

    public MMKV putBoolean(String key, boolean value) {
        return put(key, value);
    }

    public MMKV putStringSet(String key, Set<String> values) {
        return put(key, values == null ? null : new JSONArray(values));
    }

    public MMKV remove(String key) {
        return put(key, null);
    }

    public void removeValueForKey(String key) {
        remove(key);
    }

    private synchronized MMKV put(String key, Object value) {
        try {
            values.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(values.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }
}
