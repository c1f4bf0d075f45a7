/*
 * Static wrappers that pass a category and label pair, or a no-argument flush call, to
 * MobclickAgent.
 */
package com.jalmelio.video.analytics;

import com.umeng.analytics.MobclickAgent;

public class EventTracker {

    public static void onEvent(String category, String label) {
        MobclickAgent.a(category, label);
    }

    public static void flush() {
        MobclickAgent.a();
    }
}
