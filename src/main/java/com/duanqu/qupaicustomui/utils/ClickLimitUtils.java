package com.duanqu.qupaicustomui.utils;

import android.os.SystemClock;

/**
 * Drops taps that come too fast after the last accepted one.
 */
public class ClickLimitUtils {

    private static final long MIN_INTERVAL_MS = 500;

    private static long lastClickTime = -MIN_INTERVAL_MS;

    public static synchronized boolean canClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_INTERVAL_MS) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
