/*
 * The app's settings store: a ContentProvider (authority com.zenravia.aoe.prefs) over the app's
 * default SharedPreferences, so the screens, the services and the widgets, in whatever process
 * they run, all read and write the one copy held by the provider's process. Writes arrive as
 * ContentValues (PrefsEditor.commit) and keep their types; a read (content://AUTHORITY/type/key)
 * answers the stored value as text, or no row when the key was never written.
 */
package com.zenravia.aoe.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public class MultiprocessPreferences extends ContentProvider {
    public static final String AUTHORITY = "com.zenravia.aoe.prefs";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    public static PrefsReader getPrefs(Context context) {
        return new PrefsReader(context);
    }

    public static PrefsReader getDefaultSharedPreferences(Context context) {
        return getPrefs(context);
    }

    /**
     * The stored value under key as text, or null when none is stored.
     */
    public static String read(Context context, String key, String type) {
        Uri uri = CONTENT_URI.buildUpon().appendPath(type).appendPath(key).build();
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public static boolean write(Context context, ContentValues values) {
        return context.getContentResolver().update(CONTENT_URI, values, null, null) == 1;
    }

    private SharedPreferences preferences() {
        Context context = getContext();
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Object value = preferences().getAll().get(uri.getLastPathSegment());
        MatrixCursor cursor = new MatrixCursor(new String[]{"value"});
        if (value != null) {
            cursor.addRow(new Object[]{String.valueOf(value)});
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SharedPreferences.Editor editor = preferences().edit();
        for (String key : values.keySet()) {
            Object value = values.get(key);
            if (value == null) {
                editor.remove(key);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else {
                editor.putString(key, String.valueOf(value));
            }
        }
        return editor.commit() ? 1 : 0;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Reads single values from the store, in any process.
     */
    public static final class PrefsReader {
        public final Context context;

        public PrefsReader(Context context) {
            this.context = context;
        }

        public String getString(String key, String defaultValue) {
            String value = read(context, key, "string");
            return value == null ? defaultValue : value;
        }

        public int getInt(String key, int defaultValue) {
            String value = read(context, key, "integer");
            return value == null ? defaultValue : Integer.parseInt(value);
        }

        public boolean getBoolean(String key, boolean defaultValue) {
            String value = read(context, key, "boolean");
            return value == null ? defaultValue : Boolean.parseBoolean(value);
        }
    }
}
