/*
 * Drives a QQ sign-in in two stages. login() hands a scope list and `listener` to a call on
 * `tencent`. The listener's Object callback reads openid and access_token and passes both back to
 * `tencent`. It then builds an `info` object and gives it a second listener, which copies the
 * profile fields into QqUserInfo, serializes them with Gson and reports them through
 * QqLoginCallback. If reading those fields throws, only the id and token are reported. The same
 * Activity is used for toasts, SDK calls and the `info` object, so the flow holds on to it
 * throughout.
 */
package com.jalmelio.authlib.platform.qq;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tencent.tauth.b;
import com.tencent.tauth.c;
import com.tencent.tauth.d;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ登录助手
 */
public class QqLoginHelper {
    public c tencent;
    private Activity activity;
    private QqLoginCallback callback;

    public QqLoginHelper(Activity activity, QqLoginCallback callback) {
        this.activity = activity;
        this.callback = callback;
        // The SDK object is created once per helper from the application context, while login()
        // passes the Activity itself.
        tencent = c.a("YOUR_QQ_APP_ID", this.activity.getApplicationContext());
    }

    public void login() {
        // `listener` is read from a field here; instance field initializers run before the
        // constructor body, so it is already set whenever login() can be called.
        tencent.a(this.activity, "get_simple_userinfo,get_user_info,get_user_profile,get_app_friends,upload_photo,add_topic", listener);
    }

    //QQ登录后的回调
    public b listener = new b() {
        @Override
        public void a(Object o) {
            JSONObject jsonObject = (JSONObject) o;
            // A null result ends the flow with a toast and no callback, so the caller's
            // QqLoginCallback hears nothing in this case.
            if (jsonObject == null) {
                Toast.makeText(activity, "登录异常", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // Both keys are required: getString throws JSONException when either is absent,
                // which lands in the toast handler below, again with no callback.
                final String openId = jsonObject.getString("openid");
                final String accessToken = jsonObject.getString("access_token");

                tencent.a(openId);
                // The second argument is the current time in milliseconds turned into a string by
                // concatenation, e.g. 42 becomes "42".
                tencent.a(accessToken, System.currentTimeMillis() + "");
                com.tencent.connect.a_2 info = new com.tencent.connect.a_2(activity, tencent.c());
                info.a(new b() {
                    @Override
                    public void a(Object o) {
                        try {
                            JSONObject userinfo = (JSONObject) o;
                            QqUserInfo qqUserInfo = new QqUserInfo();
                            // Any missing field, or a result that is not a JSONObject, throws here
                            // and is caught below, falling back to onLoginWithoutUserInfo with the
                            // openId and token already read.
                            qqUserInfo.nickname = userinfo.getString("nickname");
                            qqUserInfo.gender = userinfo.getString("gender");
                            qqUserInfo.province = userinfo.getString("province");
                            qqUserInfo.city = userinfo.getString("city");
                            qqUserInfo.figureurl_qq_1 = userinfo.getString("figureurl_qq_1");
                            qqUserInfo.figureurl_qq_2 = userinfo.getString("figureurl_qq_2");


                            Gson gson = new Gson();
                            Log.i("MX", "onComplete-->" + gson.toJson(qqUserInfo));
                            // The callback gets the JSON text rather than the object; its keys are
                            // QqUserInfo's field names.
                            callback.onLoginSuccess(openId, accessToken, gson.toJson(qqUserInfo));

                        } catch (Exception e) {
                            callback.onLoginWithoutUserInfo(openId, accessToken);
                        }
                    }

                    // The inner error and cancel paths only log, so neither callback method fires
                    // and the caller gets no result.
                    @Override
                    public void a(d error) {
                        Log.i("MX", "onError-->");
                    }

                    @Override
                    public void a() {
                        Log.i("MX", "onCancel-->");
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(activity, "登录异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void a(d error) {
            Toast.makeText(activity, error.b, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void a() {
            Toast.makeText(activity, "取消登录", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Implemented by the caller: exactly one method is called when the inner listener receives an
     * object, and neither on any error, cancel or bad first result.
     */
    public interface QqLoginCallback {
        void onLoginSuccess(String openId, String accessToken, String userInfo);

        void onLoginWithoutUserInfo(String openId, String accessToken);
    }
}
