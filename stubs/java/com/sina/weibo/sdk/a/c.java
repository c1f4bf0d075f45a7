// Stand-in for the Sina Weibo SDK's WeiboAuthListener (not served).
package com.sina.weibo.sdk.a;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface c {
    /** Completed with uid, access_token and expires_in. */
    void a(Bundle values);

    void a(WeiboException e);

    /** Cancelled by the user. */
    void a();
}
