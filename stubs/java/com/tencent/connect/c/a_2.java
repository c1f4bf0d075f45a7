// Stand-in for the Tencent QQ SDK's QQShare (not served): holds the token until released.
package com.tencent.connect.c;

import android.content.Context;

import com.tencent.connect.QQToken;

public class a_2 {
    private QQToken token;

    public a_2(Context context, QQToken token) {
        this.token = token;
    }

    /** releaseResource */
    public void a() {
        token = null;
    }
}
