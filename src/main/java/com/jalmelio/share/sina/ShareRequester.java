package com.jalmelio.share.sina;

import android.graphics.Bitmap;
import android.text.TextUtils;

/**
 * Weibo OpenAPI "statuses" calls: post a status, with or without a picture.
 */
public class ShareRequester extends SinaApiBase {
    private static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
    private static final String URL_UPDATE = "https://api.weibo.com/2/statuses/update.json";
    private static final String URL_UPLOAD = "https://api.weibo.com/2/statuses/upload.json";

    public ShareRequester(com.sina.weibo.sdk.a.a_2 accessToken) {
        super(accessToken);
    }

    /**
     * Posts text with a picture; lat and lon may be null.
     */
    public void uploadStatus(String text, Bitmap picture, String lat, String lon, com.sina.weibo.sdk.net.c listener) {
        com.sina.weibo.sdk.net.d params = buildStatusParams(text, lat, lon);
        params.a("pic", picture);
        executeRequest(URL_UPLOAD, params, "POST", listener);
    }

    /**
     * Posts text only; lat and lon may be null.
     */
    public void updateStatus(String text, String lat, String lon, com.sina.weibo.sdk.net.c listener) {
        executeRequest(URL_UPDATE, buildStatusParams(text, lat, lon), "POST", listener);
    }

    private com.sina.weibo.sdk.net.d buildStatusParams(String text, String lat, String lon) {
        com.sina.weibo.sdk.net.d params = new com.sina.weibo.sdk.net.d(APP_KEY);
        params.a("status", text);
        if (!TextUtils.isEmpty(lat)) {
            params.a("lat", lat);
        }
        if (!TextUtils.isEmpty(lon)) {
            params.a("long", lon);
        }
        return params;
    }
}
