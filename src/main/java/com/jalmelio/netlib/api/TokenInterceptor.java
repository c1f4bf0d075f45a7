/*
 * OkHttp interceptor, used as a single shared instance. It optionally rewrites the host of each
 * request's URL with toServer, then adds a token query parameter and, once setContext has been
 * called, a mobileInfo parameter holding the device summary JSON. The method and body are kept;
 * only the URL changes.
 */
package com.jalmelio.netlib.api;

import android.content.Context;

import com.jalmelio.authlib.AuthHelper;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * content 在请求URL中统一添加token和设备信息参数
 */
public class TokenInterceptor implements Interceptor {

    private Context context;

    private static class TokenInterceptorHolder {
        static final TokenInterceptor INSTANCE = new TokenInterceptor();
    }

    public static TokenInterceptor getInstance() {
        return TokenInterceptorHolder.INSTANCE;
    }


    /**
     * Until this is called, requests carry only the token, not mobileInfo.
     */
    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();

        // The token is read from AuthHelper on every request, so a token change applies to the
        // next call.
        HttpUrl.Builder builder = HttpUrl.parse(toServer(request.url().toString()))
                .newBuilder()
                .addQueryParameter("token", AuthHelper.getToken());


        if (context != null) {
            builder.addQueryParameter("mobileInfo", DeviceInfo.getInstance(context).toJsonString());
        }

        // Only the URL is replaced; the method and body pass through unchanged.
        return chain.proceed(request
                .newBuilder()
                .method(request.method(), request.body())
                .url(builder.build())
                .build());
    }

    /** The setting example.server (e.g. http://127.0.0.1:8080): when set, a request for a .example host goes there, path and query kept. */
    public static String toServer(String url) {
        String server = System.getProperty("example.server");
        return server == null || url == null ? url : url.replaceFirst("^https?://[^/?#]+\\.example(:\\d+)?(?=[/?#]|$)", server);
    }
}
