/*
 * Static entry points that forward registration, user id and alias calls to the shared
 * PushManager, fetched with the given context on each call. setAcceptTime instead calls the push
 * client directly, bypassing PushManager's main-process check and its stored state.
 */
package com.jalmelio.pushlib;

import android.content.Context;

import com.jalmelio.pushlib.mipush.PushManager;

public class PushSdk {

    public static void registerPush(Context context, String appId, String appKey) {
        PushManager.getInstance(context).registerPush(appId, appKey);
    }

    public static void setUserId(Context context, int userId) {
        PushManager.getInstance(context).setUserId(userId);
    }

    public static void setAlias(Context context, String alias) {
        PushManager.getInstance(context).setAlias(alias);
    }

    public static void setAcceptTime(Context context, int acceptTime) {
        com.xiaomi.mipush.sdk.MiPushClient.a(context, acceptTime);
    }
}
