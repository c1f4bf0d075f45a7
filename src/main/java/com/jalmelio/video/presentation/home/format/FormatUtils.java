/*
 * Turns raw numbers into short display strings for home cards. An elapsed time becomes a Chinese
 * relative-time label, and a distance in meters becomes a meters or kilometers label. Both methods
 * are static and keep no state.
 */
package com.jalmelio.video.presentation.home.format;

import java.text.DecimalFormat;

public class FormatUtils {

    public static String formatRelativeTime(long timestamp) {
        String timeStr = null;
        long rightTime = System.currentTimeMillis() / 1000;
        // The timestamp must be in epoch seconds, because it is subtracted from the current time
        // divided by 1000. A timestamp in the future gives a negative difference, which lands in
        // the first bucket.
        long seconds = rightTime - timestamp;

        // Buckets are checked from smallest to largest, and each one divides by its unit with
        // truncation. For example, 7,200 seconds is at least an hour but under a day, so it shows
        // 2 hours. A month counts as 30 days and a year as 360.
        if (seconds < 5 * 60) {
            // 5 分钟
            timeStr = "刚刚";
        } else if (seconds < 60 * 60) {
            // 1小时
            long min = seconds / 60;
            timeStr = min + "分钟前";
        } else if (seconds < 24 * 60 * 60) {
            // 1天
            long hour = seconds / (60 * 60);
            timeStr = hour + "小时前";
        } else if (seconds < 24 * 60 * 60 * 30) {
            // 1月
            long day = seconds / (60 * 60 * 24);
            timeStr = day + "天前";
        } else if (seconds < 24 * 60 * 60 * 30 * 12) {
            // 1年
            long month = seconds / (60 * 60 * 24 * 30);
            timeStr = month + "月前";
        } else {
            long year = seconds / (60 * 60 * 24 * 30 * 12);
            timeStr = year + "年前";
        }

        return timeStr;
    }

    public static String formatDistance(int meters) {
        String distanceStr = null;

        // Under 100 the raw meter count is shown. From 100 to 999 one decimal of kilometers is
        // shown, so 640 gives "0.6 km". From 1000 up, integer division drops the remainder, so
        // 1999 gives "1 km".
        if (meters < 100) {
            // 100 meters
            distanceStr = meters + " m";
        } else if (meters < 1000) {
            DecimalFormat decimalFormat = new DecimalFormat("0.0");
            distanceStr = decimalFormat.format(meters * 1.0f / 1000) + " km";
        } else {
            distanceStr = meters / 1000 + " km";
        }

        return distanceStr;
    }
}
