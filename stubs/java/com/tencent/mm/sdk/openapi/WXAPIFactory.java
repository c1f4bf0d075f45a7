// Stand-in for the WeChat SDK's WXAPIFactory (not served): the stand-in plays the WeChat app. A
// request is accepted at once and answered, as WeChat does, by starting the app's
// <package>.wxapi.WXEntryActivity with the answer.
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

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
                intent.putExtra("_wxapi_code", UUID.randomUUID().toString().replace("-", ""));
                intent.putExtra("_wxapi_state", ((SendAuth.Req) req).state);
            } else {
                intent.putExtra("_wxapi_type", "message");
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
                auth.state = intent.getStringExtra("_wxapi_state");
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
