/*
 * Keeps a single instance that opens the preferences file on first use and offers typed reads with
 * defaults and writes of one key each.
 */
package com.jalmelio.video.misc.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalmelio.video.DemoApplication;

/**
 * App-wide settings without a Context argument: the same "share_date" prefs file as PrefsUtils,
 * opened through the application context.
 */
public class PrefsManager {

    /**
     * The holder class is initialized on the first getInstance call, and the JVM runs that
     * initialization only once.
     */
    private static class InstanceHolder {
        static final PrefsManager instance = new PrefsManager();
    }

    private SharedPreferences prefs;

    public static PrefsManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The file is opened on first access rather than at construction, so
     * DemoApplication.getContext() must return a context by the time any getter or setter runs;
     * later calls reuse the cached object.
     */
    private SharedPreferences prefs() {
        if (prefs == null) {
            prefs = DemoApplication.getContext().getSharedPreferences("share_date", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply updates the in-memory values at once and writes the file in the background, so a
        // get made right after sees the new value.
        prefs().edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /**
     * After removal, reads of this key return the caller's default.
     */
    public void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
