package com.jalmelio.sdk.imageloader.utils;

import android.util.Log;

/**
 * Log lines of the image loader and its users, under the tag "ImageLoader".
 */
public class Logger {
    private static final String TAG = "ImageLoader";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void log(Throwable e) {
        Log.w(TAG, String.valueOf(e), e);
    }

    public static void logException(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
