package com.jalmelio.video.log;

import com.duanqu.qupaicustomui.xutils.common.util.MD5;

public class UrlUtils {

    /**
     * A stable key for a url: the MD5 of the url as 32 lower-case hex digits, so one url always
     * names the same download.
     */
    public static String getKey(String url) {
        return MD5.md5(url);
    }
}
