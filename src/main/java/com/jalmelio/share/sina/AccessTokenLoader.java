/*
 * Builds a new token object from the values kept in the "com_weibo_sdk_android" preferences. It
 * returns null only when no context is given.
 */
package com.jalmelio.share.sina;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 读取用户的授权信息类。
 */
public class AccessTokenLoader {
    /**
     * 从 SharedPreferences 中读取用户的授权信息。
     *
     * @param context Activity 上下文环境
     * @return 返回用户的授权信息类
     */
    public static com.sina.weibo.sdk.a.a_2 loadAccessToken(Context context) {
        if (context == null) {
            return null;
        }

        com.sina.weibo.sdk.a.a_2 token = new com.sina.weibo.sdk.a.a_2();
        SharedPreferences pref = context.getSharedPreferences("com_weibo_sdk_android", Context.MODE_APPEND);
        // Missing entries give "" for uid and access_token and 0 for expires_in, so a token object
        // is returned even when nothing was stored.
        token.a(pref.getString("uid", ""));
        token.b(pref.getString("access_token", ""));
        token.a(pref.getLong("expires_in", 0));
        return token;
    }
}
