// Stand-in for the Sina Weibo SDK's AuthInfo (not served): the scope of a sign-in (the consent
// stand-in needs neither the app key nor the redirect URL).
package com.sina.weibo.sdk.a;

import android.content.Context;

public class b {
    public final String scope;

    public b(Context context, String appKey, String redirectUrl, String scope) {
        this.scope = scope;
    }
}
