// Stand-in for the Tencent QQ SDK's QzoneShare (not served): holds the token until released.
package com.tencent.connect.c;

import android.content.Context;

import com.tencent.connect.QQToken;

public class b {
    private QQToken token;

    public b(Context context, QQToken token) {
        this.token = token;
    }

    /** releaseResource */
    public void a() {
        token = null;
    }
}
