/*
 * Base for API callers that share one token and send requests through executeRequest, which adds
 * an access_token parameter taken from that token.
 */
package com.jalmelio.share.sina;

import android.text.TextUtils;

public abstract class SinaApiBase {
	private static final String TAG = SinaApiBase.class.getName();
	
	protected com.sina.weibo.sdk.a.a_2 accessToken;
	
	public SinaApiBase(com.sina.weibo.sdk.a.a_2 accessToken) {
		this.accessToken = accessToken;
	}
	
	protected void executeRequest(String url, com.sina.weibo.sdk.net.d params, String httpMethod,
			com.sina.weibo.sdk.net.c listener) {
		// If any argument is missing, "Argument error!" is passed to a_2.c and the method returns,
		// so the listener gets no callback.
		if (accessToken == null || TextUtils.isEmpty(url) || params == null	|| TextUtils.isEmpty(httpMethod) || listener == null) {
			com.sina.weibo.sdk.b.a_2.c(TAG,  "Argument error!");
			return;
		}
		params.a("access_token", accessToken.c());
		com.sina.weibo.sdk.net.a_2.a(url, params, httpMethod,listener);
	}
}
