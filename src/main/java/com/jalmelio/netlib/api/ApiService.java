/*
 * Retrofit GET endpoints where each call supplies the whole relative path. The body is parsed into
 * an ApiResultEntity envelope with untyped JSON data; the second variant adds query parameters.
 */
package com.jalmelio.netlib.api;

import com.google.gson.JsonElement;
import com.jalmelio.authlib.entity.ApiResultEntity;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import rx.Observable;

/**
 * content　服务相关定义
 */
public interface ApiService {


    @GET
    Observable<ApiResultEntity<JsonElement>> getJson(@Url String suffix);

    /**
     * @param suffix
     *       路径后半部分相对路径
     * @param params
     *       请求参数
     * @return
     */
    @GET
    Observable<ApiResultEntity<JsonElement>> getJson(@Url String suffix, @QueryMap Map<String, String> params);

}
