// Stand-in for the Sina Weibo SDK's Oauth2AccessToken (not served): uid, token and expiry time.
package com.sina.weibo.sdk.a;

import android.os.Bundle;
import android.text.TextUtils;

public class a_2 {
    private String uid = "";
    private String token = "";
    private long expiresTime;

    public a_2() {
    }

    /** parseAccessToken: expires_in is seconds from now. */
    public static a_2 a(Bundle bundle) {
        a_2 token = new a_2();
        if (bundle != null) {
            token.a(bundle.getString("uid", ""));
            token.b(bundle.getString("access_token", ""));
            try {
                token.a(System.currentTimeMillis() + Long.parseLong(bundle.getString("expires_in", "0")) * 1000);
            } catch (NumberFormatException e) {
                token.a(0L);
            }
        }
        return token;
    }

    /** isSessionValid */
    public boolean a() {
        return !TextUtils.isEmpty(token) && expiresTime > System.currentTimeMillis();
    }

    /** getUid */
    public String b() {
        return uid;
    }

    /** getToken */
    public String c() {
        return token;
    }

    /** setUid */
    public void a(String uid) {
        this.uid = uid;
    }

    /** setToken */
    public void b(String token) {
        this.token = token;
    }

    /** setExpiresTime */
    public void a(long expiresTime) {
        this.expiresTime = expiresTime;
    }
}
