// Stand-in for the Tencent QQ SDK's QQShare (not served). The share itself goes through the
// Tencent class (c), so this holds nothing and has nothing to release.
package com.tencent.connect.c;

import android.content.Context;

import com.tencent.connect.QQToken;

public class a_2 {
    public a_2(Context context, QQToken token) {
    }

    /** releaseResource */
    public void a() {
    }
}
