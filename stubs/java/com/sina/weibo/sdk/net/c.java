// Stand-in for the Sina Weibo SDK's RequestListener (not served).
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface c {
    /** onComplete with the service's JSON answer. */
    void a(String response);

    void a(WeiboException e);
}
