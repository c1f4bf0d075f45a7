/*
 * Turns timestamps in seconds into display text, picking a pattern by comparing the timestamp's
 * year and day of year with the current time.
 */
package com.jalmelio.video.log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Message times. Timestamps are in seconds, as in FormatUtils.formatRelativeTime.
 */
public class TimeFormatter {

    /**
     * Today gives "HH:mm", yesterday "昨天 HH:mm", earlier this year "MM-dd HH:mm", other years
     * "yyyy-MM-dd".
     */
    public static String formatTime(long timestamp) {
        Calendar time = Calendar.getInstance();
        // Converts seconds to the milliseconds that Calendar expects.
        time.setTimeInMillis(timestamp * 1000);
        Calendar now = Calendar.getInstance();
        String pattern;
        if (time.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd";
        } else if (time.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
            pattern = "HH:mm";
        } else if (time.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR) - 1) {
            pattern = "'昨天' HH:mm";
        } else {
            pattern = "MM-dd HH:mm";
        }
        // A new formatter is made on each call, since SimpleDateFormat keeps mutable state and is
        // not thread-safe.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(time.getTime());
    }

    public static String formatDateTime(long timestamp) {
        // Always prints the full date and minute, whatever the day.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(timestamp * 1000));
    }
}
