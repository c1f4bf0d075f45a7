/*
 * Static entry points for typed GET requests. Each passes the call to ApiClient.request, which
 * unwraps the envelope and converts the data with Gson. The network work is subscribed on the io
 * scheduler, and the result or any ApiException is delivered on the Android main thread.
 */
package com.jalmelio.netlib.request;

import com.jalmelio.netlib.api.ApiClient;

import java.util.Map;

import rx.Observable;

/**
 * content 网络请求Helper,通用
 */

public class RequestHelper {

    public static <T> Observable<T> request(String url, Class<T> cls) {

        return ApiClient.getInstance()
                .request(url, cls)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }


    /**
     * Same as the single-argument version, with params sent as query parameters.
     */
    public static <T> Observable<T> request(String url, Map<String, String> params, Class<T> cls) {

        return ApiClient.getInstance()
                .request(url, params, cls)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }
}
