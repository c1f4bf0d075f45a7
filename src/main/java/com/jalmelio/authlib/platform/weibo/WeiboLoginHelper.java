/*
 * Runs a Weibo sign-in. login() builds the app key, redirect address and scope list into
 * `authInfo`, creates `ssoHandler` from it and passes an anonymous listener to it. The listener
 * reports a token's two values through WeiboLoginCallback.onSuccess when its check passes, and
 * shows a toast on every other outcome. Every listener path clears `ssoHandler`.
 */
package com.jalmelio.authlib.platform.weibo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

/**
 * 微博登录助手
 */
public class WeiboLoginHelper {
    private com.sina.weibo.sdk.a.b authInfo;
    private Activity activity;
    /**
     * Public, and set back to null by each of the listener's three paths, so it holds a handler
     * only while one is pending.
     */
    public com.sina.weibo.sdk.a.a.a_2 ssoHandler;
    private WeiboLoginCallback callback;

    public WeiboLoginHelper(Activity activity, WeiboLoginCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void login() {
        try {
            authInfo = new com.sina.weibo.sdk.a.b(activity, "YOUR_WEIBO_APP_KEY", "https://login.example/index.html", "email," +
                    "direct_messages_read," +
                    "direct_messages_write," +
                    "friendships_groups_read," +
                    "friendships_groups_write," +
                    "statuses_to_me_read," +
                    "follow_app_official_microblog," +
                    "invitation_write");
            ssoHandler = new com.sina.weibo.sdk.a.a.a_2(activity, authInfo);
            ssoHandler.a(new com.sina.weibo.sdk.a.c() {
                @Override
                public void a(Bundle bundle) {
                    ssoHandler = null;
                    // The parsed object's a() result decides the outcome: when true, its b() and
                    // c() values become onSuccess's openId and token; otherwise only a toast
                    // appears.
                    com.sina.weibo.sdk.a.a_2 accessToken = com.sina.weibo.sdk.a.a_2.a(bundle);
                    if (accessToken.a()) {
                        callback.onSuccess(accessToken.b(), accessToken.c());
                    } else {
                        Toast.makeText(activity, "微博登录code异常", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void a(com.sina.weibo.sdk.exception.WeiboException e) {
                    ssoHandler = null;
                    Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void a() {
                    ssoHandler = null;
                    Toast.makeText(activity, "取消登录", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            // Any exception while building the objects or registering the listener ends in this
            // install-hint toast, with no callback.
            Toast.makeText(activity, "登录失败！请监测是否安装微博客户端！", Toast.LENGTH_SHORT).show();
        }
    }


    public interface WeiboLoginCallback {
        void onSuccess(String openId, String token);
    }
}
