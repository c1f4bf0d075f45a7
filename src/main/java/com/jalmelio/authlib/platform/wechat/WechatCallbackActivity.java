/*
 * Receives the WeChat response intent. onCreate builds its own API handle and lets handleIntent
 * dispatch to onReq or onResp. An authorization response goes to
 * WechatLoginHelper.handleAuthResponse, which relaunches LoginActivity and finishes this activity;
 * any other response just finishes it.
 */
package com.jalmelio.authlib.platform.wechat;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信回调，用于处理授权信息
 */
public class WechatCallbackActivity extends Activity implements IWXAPIEventHandler{
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("tmp", "WechatCallbackActivity");
        super.onCreate(savedInstanceState);
        // Created with signature checking off, unlike the handle in WechatLoginHelper; here it
        // only parses the incoming intent.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.d("tmp", baseReq.toString());
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.d("tmp", "onResp" + baseResp);
        if(baseResp instanceof SendAuth.Resp){
            WechatLoginHelper.handleAuthResponse(this, (SendAuth.Resp)baseResp);
        } else {
            finish();
        }
    }
}
