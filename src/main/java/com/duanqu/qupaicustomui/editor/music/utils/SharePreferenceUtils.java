/*
 * Stores and reads single values in the private "share_data" preferences file. The typed
 * SharedPreferences call is picked from the runtime class of the value when writing, and from the
 * class of the default when reading. A key must be read back with a default of the same type it
 * was written with. Otherwise the typed SharedPreferences getter throws ClassCastException.
 */
package com.duanqu.qupaicustomui.editor.music.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed values in one preferences file; the type follows the value or the default given.
 */
public class SharePreferenceUtils {

    private static final String FILE_NAME = "share_data";

    public static void setParam(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Any other type is stored as its toString text. For example, a Double 1.5 is saved as
            // the String "1.5" and has to be read back with a String default.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply updates the in-memory preferences at once and writes the file in the background,
        // so a following getParam already sees the new value.
        editor.apply();
    }

    public static Object getParam(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // A String or null default ends up here. With a null default, a missing key returns null.
        return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
    }
}
