// Stand-in for the WeChat SDK's WXAPIFactory (not served): the stand-in plays the WeChat app. A
// request is accepted at once and answered, as WeChat does, by starting the app's
// <package>.wxapi.WXEntryActivity with the answer (for a share, with what was shared). It keeps one
// WeChat user per installation; each sign-in answers with a new one-time code, "<openid>.<nonce>",
// that the stand-in server turns into that user.
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.UUID;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInApi(context.getApplicationContext(), appId);
    }

    private static class StandInApi implements IWXAPI {
        private final Context context;
        private String appId;

        StandInApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("_wxapi_appid", appId);
            intent.putExtra("_wxapi_errcode", 0);
            if (req instanceof SendAuth.Req) {
                intent.putExtra("_wxapi_type", "auth");
                SharedPreferences prefs = context.getSharedPreferences("wechat_stand_in", Context.MODE_PRIVATE);
                String openId = prefs.getString("openid", null);
                if (openId == null) {
                    openId = UUID.randomUUID().toString().replace("-", "");
                    prefs.edit().putString("openid", openId).commit();
                }
                intent.putExtra("_wxapi_code", openId + "." + UUID.randomUUID().toString().replace("-", ""));
            } else {
                intent.putExtra("_wxapi_type", "message");
                if (req instanceof SendMessageToWX.Req) {
                    // what WeChat was handed to share: the scene and the page with its thumbnail
                    SendMessageToWX.Req share = (SendMessageToWX.Req) req;
                    intent.putExtra("_wxapi_scene", share.scene);
                    intent.putExtra("_wxapi_webpage_url", share.message.mediaObject.webpageUrl);
                    intent.putExtra("_wxapi_thumb", share.message.thumbData);
                }
            }
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || intent.getStringExtra("_wxapi_type") == null) {
                return false;
            }
            BaseResp resp;
            if ("auth".equals(intent.getStringExtra("_wxapi_type"))) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra("_wxapi_code");
                resp = auth;
            } else {
                resp = new BaseResp();
            }
            resp.errCode = intent.getIntExtra("_wxapi_errcode", -1);
            handler.onResp(resp);
            return true;
        }
    }
}
