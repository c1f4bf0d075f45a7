// Stand-in for the Sina Weibo SDK's AsyncWeiboRunner (not served). The Weibo OpenAPI is not
// rebuilt: a call with an access token is answered, on the main thread, the way the service answers
// an accepted status post; a call without one is refused with the service's error JSON.
package com.sina.weibo.sdk.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.weibo.sdk.exception.WeiboException;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class a_2 {

    /** request */
    public static void a(final String url, final d params, final String httpMethod, final c listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (TextUtils.isEmpty((String) params.values.get("access_token"))) {
                        JSONObject error = new JSONObject();
                        error.put("error", "invalid_access_token");
                        error.put("error_code", "401");
                        error.put("request", url);
                        listener.a(new WeiboException(error.toString()));
                        return;
                    }
                    JSONObject status = new JSONObject();
                    status.put("created_at", new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date()));
                    status.put("id", System.currentTimeMillis());
                    status.put("text", params.values.get("status"));
                    listener.a(status.toString());
                } catch (JSONException e) {
                    listener.a(new WeiboException(e.getMessage()));
                }
            }
        });
    }
}
