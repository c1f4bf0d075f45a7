// Stand-in for the Tencent QQ SDK's UserInfo (not served): answers with a signed-in user's plain profile.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.tauth.b;
import com.tencent.tauth.d;

import org.json.JSONException;
import org.json.JSONObject;

public class a_2 {
    private QQToken token;

    public a_2(Context context, QQToken token) {
        this.token = token;
    }

    /** getUserInfo: delivered on the main thread, as the SDK does after its request. */
    public void a(final b listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token == null || token.openId == null || token.accessToken == null) {
                    listener.a(new d("not signed in"));
                    return;
                }
                try {
                    JSONObject json = new JSONObject();
                    json.put("ret", 0);
                    json.put("nickname", "QQ" + token.openId.substring(0, Math.min(6, token.openId.length())));
                    json.put("gender", "男");
                    json.put("province", "");
                    json.put("city", "");
                    json.put("figureurl_qq_1", "");
                    json.put("figureurl_qq_2", "");
                    listener.a(json);
                } catch (JSONException e) {
                    listener.a(new d(e.getMessage()));
                }
            }
        });
    }
}
