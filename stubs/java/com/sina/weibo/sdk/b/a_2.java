// Stand-in for the Sina Weibo SDK's log helper (not served): c = error level.
package com.sina.weibo.sdk.b;

import android.util.Log;

public class a_2 {
    public static void c(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
