/*
 * Static wrappers that pass app events, page starts and ends, and resume and pause calls to
 * MobclickAgent.
 */
package com.jalmelio.video.analytics;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsAgent {
    public static void onEvent(Context context, String eventId) {
        MobclickAgent.a(context, eventId);
    }

    public static void onEventWithParams(Context context, String eventId, String... values) {
        HashMap<String, String> hashMap = new HashMap<>();
        // Treats values as key-value pairs: {"k1","v1","k2","v2"} puts k1→v1 at i=0, then k2→v2 at
        // i=2; with {"k1","v1","k2"} the trailing "k2" is dropped, and no values gives an empty
        // map.
        for (int i = 0; i < values.length - 1; i++) {
            hashMap.put(values[i++], values[i]);
        }
        MobclickAgent.a(context, eventId, hashMap);
    }

    public static void onResume(Context context) {
        MobclickAgent.b(context);
    }

    public static void onPause(Context context) {
        MobclickAgent.a(context);
    }

    public static void onPageStart(String pageName, Map<String, String> params) {
        MobclickAgent.a(pageName);
    }

    public static void onPageEnd(String pageName, Map<String, String> params) {
        MobclickAgent.b(pageName);
    }
}
