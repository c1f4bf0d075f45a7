// Stand-in for the Tencent QQ SDK's token holder (not served): app id, open id and access token.
package com.tencent.connect;

public class QQToken {
    public String appId;
    public String openId;
    public String accessToken;

    public QQToken(String appId) {
        this.appId = appId;
    }
}
