package com.jalmelio.netlib.request;

import com.jalmelio.netlib.api.ApiClient;

import java.util.Map;

import rx.b_2;

/**
 * content 网络请求Helper,通用
 */

public class RequestHelper {

    /**
     * Wraps ApiClient.request with the same two trailing calls that applySchedulers uses; a
     * non-200 code still arrives as ApiException.
     */
    public static <T> b_2<T> request(String url, Class<T> cls) {

        return ApiClient.getInstance()
                .request(url, cls)
                .b(rx.e.a_2.a())
                .a(rx.a.b.a_2.a());
    }


    public static <T> b_2<T> request(String url, Map<String, String> params, Class<T> cls) {

        return ApiClient.getInstance()
                .request(url, params, cls)
                .b(rx.e.a_2.a())
                .a(rx.a.b.a_2.a());
    }
}
