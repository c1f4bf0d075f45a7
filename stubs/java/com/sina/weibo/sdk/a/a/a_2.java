// Stand-in for the Sina Weibo SDK's SsoHandler (not served): the Weibo consent screen accepts at
// once; its result comes back through the caller's onActivityResult into a(int, int, Intent).
package com.sina.weibo.sdk.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.ConsentActivity;
import com.sina.weibo.sdk.a.b;
import com.sina.weibo.sdk.a.c;

import java.util.Random;
import java.util.UUID;

public class a_2 {
    private static final int REQUEST_AUTHORIZE = 32100;

    private final Activity activity;
    private final b authInfo;
    private c listener;

    public a_2(Activity activity, b authInfo) {
        this.activity = activity;
        this.authInfo = authInfo;
    }

    /** authorize */
    public void a(c listener) {
        this.listener = listener;
        SharedPreferences prefs = activity.getSharedPreferences("weibo_stand_in", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            // Unlike the Weibo SDK, which gets the uid and access token from Weibo, this stub
            // makes them up on the device: one random uid kept per installation, and a fresh token
            // on each call.
            uid = String.valueOf(1000000000L + new Random().nextInt(Integer.MAX_VALUE));
            prefs.edit().putString("uid", uid).commit();
        }
        Intent intent = new Intent(activity, ConsentActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("access_token", UUID.randomUUID().toString().replace("-", ""));
        intent.putExtra("expires_in", "2592000");
        intent.putExtra("scope", authInfo.scope);
        activity.startActivityForResult(intent, REQUEST_AUTHORIZE);
    }

    /** authorizeCallBack */
    public void a(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_AUTHORIZE || listener == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
            listener.a(data.getExtras());
        } else {
            listener.a();
        }
    }
}
