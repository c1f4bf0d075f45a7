/*
 * Builds a MobclickAgent.a_2 configuration from the context and channel, then passes it, two false
 * values and the user id to MobclickAgent in a fixed order.
 */
package com.jalmelio.video.analytics;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class AnalyticsInitializer {
    public static void init(Context context, String userId, String channel) {
        MobclickAgent.a_2 config = new MobclickAgent.a_2(context, "", channel);
        MobclickAgent.a(config);
        MobclickAgent.a(false);
        MobclickAgent.c(userId);
        MobclickAgent.b(false);
    }

}
