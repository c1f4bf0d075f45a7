package com.jalmelio.netlib.api;

import com.google.gson.JsonElement;
import com.jalmelio.netlib.entity.ApiResultEntity;

import java.util.Map;

import retrofit2.b.f;
import retrofit2.b.u;
import retrofit2.b.w;

import rx.b_2;

/**
 * content　服务相关定义
 */
public interface ApiService {


    /**
     * Both methods return the whole envelope; ApiClient unwraps it with ResultUnwrapper before
     * converting data.
     */
    @f
    b_2<ApiResultEntity<JsonElement>> getJson(@w String suffix);

    /**
     * @param suffix
     *       路径后半部分相对路径
     * @param params
     *       请求参数
     * @return
     */
    @f
    b_2<ApiResultEntity<JsonElement>> getJson(@w String suffix, @u Map<String, String> params);

}
