/*
 * Reads and writes JSON strings in shared preferences through SharePreferenceUtils, where an empty
 * string means nothing is stored.
 */
package com.duanqu.qupaicustomui.editor.custom;

import android.content.Context;
import android.text.TextUtils;

import com.duanqu.qupaicustomui.editor.music.utils.SharePreferenceUtils;

public class JsonCacheFactory {
    public static String getJson(Context mContext, String name) {
        return (String) SharePreferenceUtils.getParam(mContext, name, "");
    }

    /**
     * Writes only when the stored value is empty, so the first non-empty value cached under a key
     * stays and later values are ignored.
     */
    public static void cacheJson(Context mContext, String key, String value) {
        if (TextUtils.isEmpty(getJson(mContext, key))) {
            SharePreferenceUtils.setParam(mContext, key, value);
        }
    }
}
