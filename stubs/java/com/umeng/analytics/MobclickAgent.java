// Stand-in for the Umeng analytics SDK's MobclickAgent (not served). The analytics service is not
// rebuilt: events and page views are written to the log under the tag "MobclickAgent".
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    /** The analytics configuration; the log shows its channel. */
    public static class a_2 {
        final String channel;

        public a_2(Context context, String appKey, String channel) {
            this.channel = channel;
        }
    }

    private static a_2 config;
    private static String userId;

    /** start with configuration */
    public static void a(a_2 configuration) {
        config = configuration;
        Log.d(TAG, "start channel=" + configuration.channel);
    }

    /** debug mode */
    public static void a(boolean enabled) {
        Log.d(TAG, "debug=" + enabled);
    }

    /** encryption */
    public static void b(boolean enabled) {
        Log.d(TAG, "encrypt=" + enabled);
    }

    /** profile sign-in */
    public static void c(String id) {
        userId = id;
        Log.d(TAG, "user=" + id);
    }

    /** event with a label */
    public static void a(String eventId, String label) {
        Log.d(TAG, "event " + eventId + " label=" + label + " user=" + userId);
    }

    /** event */
    public static void a(Context context, String eventId) {
        Log.d(TAG, "event " + eventId + " user=" + userId);
    }

    /** event with attributes */
    public static void a(Context context, String eventId, Map<String, String> attributes) {
        Log.d(TAG, "event " + eventId + " " + attributes + " user=" + userId);
    }

    /** flush */
    public static void a() {
        Log.d(TAG, "flush channel=" + (config != null ? config.channel : null));
    }

    /** session resume */
    public static void b(Context context) {
        Log.d(TAG, "resume " + context.getClass().getSimpleName());
    }

    /** session pause */
    public static void a(Context context) {
        Log.d(TAG, "pause " + context.getClass().getSimpleName());
    }

    /** page start */
    public static void a(String page) {
        Log.d(TAG, "page start " + page);
    }

    /** page end */
    public static void b(String page) {
        Log.d(TAG, "page end " + page);
    }
}
