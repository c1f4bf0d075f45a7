// Stand-in for the Sina Weibo SDK's WeiboParameters (not served): the parameters of an OpenAPI call.
package com.sina.weibo.sdk.net;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

public class d {
    final Map<String, Object> values = new LinkedHashMap<>();

    public d(String appKey) {
    }

    /** put */
    public void a(String key, String value) {
        values.put(key, value);
    }

    /** put */
    public void a(String key, Bitmap value) {
        values.put(key, value);
    }
}
