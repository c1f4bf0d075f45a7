// Stand-in for the Tencent QQ SDK's Tencent class (not served): sign-in and share go through a
// consent screen that accepts at once; results come back to the caller's onActivityResult as from QQ.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.tencent.connect.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class c {
    private static final int REQUEST_LOGIN = 11101;
    private static final int REQUEST_SHARE_QQ = 10103;
    private static final int REQUEST_SHARE_QZONE = 10104;

    private Context context;
    private QQToken token;

    private c(String appId, Context context) {
        this.context = context.getApplicationContext();
        this.token = new QQToken(appId);
    }

    /** createInstance */
    public static c a(String appId, Context context) {
        return new c(appId, context);
    }

    /** login: the consent screen answers with this device's open id and a fresh access token. */
    public void a(Activity activity, String scope, b listener) {
        SharedPreferences prefs = context.getSharedPreferences("tencent_stand_in", Context.MODE_PRIVATE);
        String openId = prefs.getString("openid", null);
        if (openId == null) {
            openId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            prefs.edit().putString("openid", openId).commit();
        }
        Intent intent = new Intent(activity, ConsentActivity.class);
        intent.putExtra("openid", openId);
        intent.putExtra("access_token", UUID.randomUUID().toString().replace("-", ""));
        intent.putExtra("expires_in", "7776000");
        intent.putExtra("scope", scope);
        activity.startActivityForResult(intent, REQUEST_LOGIN);
    }

    /** setOpenId */
    public void a(String openId) {
        token.openId = openId;
    }

    /** setAccessToken: the user info stand-in needs no expiry. */
    public void a(String accessToken, String expires) {
        token.accessToken = accessToken;
    }

    /** getQQToken */
    public QQToken c() {
        return token;
    }

    /** shareToQQ */
    public void a(Activity activity, Bundle params, b listener) {
        activity.startActivityForResult(new Intent(activity, ConsentActivity.class).putExtras(params), REQUEST_SHARE_QQ);
    }

    /** shareToQzone */
    public void b(Activity activity, Bundle params, b listener) {
        activity.startActivityForResult(new Intent(activity, ConsentActivity.class).putExtras(params), REQUEST_SHARE_QZONE);
    }

    /** releaseResource */
    public void a() {
        token = new QQToken(token.appId);
    }

    /** handleResultData: the sign-in result as QQ returns it. */
    public static void a(Intent data, b listener) {
        if (data == null || data.getStringExtra("openid") == null) {
            listener.a();
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("ret", 0);
            json.put("openid", data.getStringExtra("openid"));
            json.put("access_token", data.getStringExtra("access_token"));
            json.put("expires_in", data.getStringExtra("expires_in"));
            listener.a(json);
        } catch (JSONException e) {
            listener.a(new d(e.getMessage()));
        }
    }

    /** onActivityResultData: the share result as QQ returns it. */
    public static boolean a(int requestCode, int resultCode, Intent data, b listener) {
        if (requestCode != REQUEST_SHARE_QQ && requestCode != REQUEST_SHARE_QZONE) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.a();
            return true;
        }
        try {
            listener.a(new JSONObject().put("ret", 0));
        } catch (JSONException e) {
            listener.a(new d(e.getMessage()));
        }
        return true;
    }
}
