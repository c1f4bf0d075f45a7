// Stand-in for the WeChat SDK's BaseResp (not served): WeChat's answer; errCode 0 is success.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    public int errCode;

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{errCode=" + errCode + "}";
    }
}
