/*
 * Stores and reads single values in the "share_date" preferences file, picking the typed accessor
 * from the simple class name of the value or default.
 */
package com.jalmelio.video.log;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtils {

    public static void put(Context context, String key, Object object) {
        // A null object fails here, before anything is written.
        String type = object.getClass().getSimpleName();
        SharedPreferences sp = context.getSharedPreferences("share_date", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        // Only String, Integer, Boolean, Float and Long are written; any other type writes
        // nothing, though commit still runs.
        if ("String".equals(type)) {
            edit.putString(key, (String) object);
        } else if ("Integer".equals(type)) {
            edit.putInt(key, (Integer) object);
        } else if ("Boolean".equals(type)) {
            edit.putBoolean(key, (Boolean) object);
        } else if ("Float".equals(type)) {
            edit.putFloat(key, (Float) object);
        } else if ("Long".equals(type)) {
            edit.putLong(key, (Long) object);
        }
        edit.commit();
    }

    public static Object get(Context context, String key, Object defaultObject) {
        // The default decides the type: get(context, "count", 0) reads an int, and an unsupported
        // default type returns null.
        String type = defaultObject.getClass().getSimpleName();
        SharedPreferences sp = context.getSharedPreferences("share_date", Context.MODE_PRIVATE);
        if ("String".equals(type)) {
            return sp.getString(key, (String) defaultObject);
        } else if ("Integer".equals(type)) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if ("Boolean".equals(type)) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if ("Float".equals(type)) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if ("Long".equals(type)) {
            return sp.getLong(key, (Long) defaultObject);
        }
        return null;
    }

}
