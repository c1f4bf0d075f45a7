/*
 * Starts WeChat authorization and turns its result into an intent for LoginActivity. login() sends
 * the request and finishes the calling activity at once. The result comes back through
 * WechatCallbackActivity, which calls handleAuthResponse to start LoginActivity again with action
 * "wechat_resp" and either a message or a code extra.
 */
package com.jalmelio.authlib.platform.wechat;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.jalmelio.authlib.ui.activities.LoginActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信登录助手
 */
public class WechatLoginHelper {
    private IWXAPI api;
    private Activity activity;

    public WechatLoginHelper(Activity activity) {
        this.activity = activity;
        api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    public void login() {
        if (!api.isWXAppInstalled()) {
            Toast.makeText(activity, "你还未安装微信", Toast.LENGTH_SHORT).show();
            return;
        }

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "tm_auth";
        api.sendReq(req);
        // The calling activity closes right after sending; the flow resumes only when
        // handleAuthResponse starts LoginActivity anew.
        activity.finish();
    }

    public static void handleAuthResponse(Activity activity, SendAuth.Resp resp) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.setAction("wechat_resp");

        // Codes -6, -5, -4 and -1 put the failure message, -2 the cancel message, and 0 the
        // authorization code; any other code starts LoginActivity with neither extra.
        switch (resp.errCode) {
            case -6:
            case -5:
            case -4:
            case -1:
                intent.putExtra("message", "授权失败");
                break;

            case -2:
                intent.putExtra("message", "授权取消");
                break;

            case 0:
                intent.putExtra("code", resp.code);
                break;
        }
        activity.startActivity(intent);
        activity.finish();
    }
}
