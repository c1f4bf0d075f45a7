/*
 * Passes debug and info messages with a tag straight to the Android log.
 */
package com.jalmelio.video.log;

import android.util.Log;

public class LogUtils {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }
}
