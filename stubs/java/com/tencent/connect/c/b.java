// Stand-in for the Tencent QQ SDK's QzoneShare (not served). The share itself goes through the
// Tencent class (c), so this holds nothing and has nothing to release.
package com.tencent.connect.c;

import android.content.Context;

import com.tencent.connect.QQToken;

public class b {
    public b(Context context, QQToken token) {
    }

    /** releaseResource */
    public void a() {
    }
}
