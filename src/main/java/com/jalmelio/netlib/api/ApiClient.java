/*
 * Lazily built singleton around one Retrofit instance. It uses OkHttp with TokenInterceptor and a
 * 3-second connect timeout, a Gson converter and an RxJava call adapter. getApiService creates the
 * ApiService proxy once from that Retrofit. The request methods fetch a JSON envelope and pass it
 * through ResultUnwrapper, which throws ApiException for any code other than 200, then convert the
 * data part to the caller's class with Gson. None of them choose threads. RequestHelper and
 * applySchedulers add io subscription and main-thread delivery.
 */
package com.jalmelio.netlib.api;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.jalmelio.authlib.entity.ApiResultEntity;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import rx.Observable;
import rx.functions.Func1;

public class ApiClient {

    /**
     * 单例ApiClient
     */
    private static ApiClient instance;

    /**
     * 单例Retrofit
     */
    private Retrofit retrofit;

    /**
     * 单例ApiService
     */
    private static ApiService apiService;

    private static final String TAG = ApiClient.class.getName();

    /**
     * 创建Retrofit
     */
    private ApiClient() {
        // The interceptor is the shared TokenInterceptor singleton, so every call through this
        // client gets its token and device-info query parameters.
        OkHttpClient.Builder client = new OkHttpClient()
                .newBuilder()
                .addInterceptor(TokenInterceptor.getInstance());


        // Only the connect timeout is set; read and write timeouts stay at the OkHttp defaults.
        client.connectTimeout(3, TimeUnit.SECONDS);

        // Each call's @Url suffix is resolved against this base URL. A relative suffix such as
        // "user/info" becomes a path under it, while a full URL replaces it.
        retrofit = new Retrofit.Builder()
                .client(client.build())
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())              //rxJava
                .baseUrl("https://api.example/")    //设置服务器路径
                .build();
    }

    /**
     * 获取ApiClient的单例
     *
     * @return
     */
    public static ApiClient getInstance() {
        // Double-checked locking: the lock is taken only while the instance is still unset.
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }


    /**
     * 获取ApiService的单例
     *
     * @return
     */
    public static ApiService getApiService() {
        if (apiService == null) {
            synchronized (ApiClient.class) {
                if (apiService == null) {
                    // getInstance runs first, so the Retrofit instance exists before the proxy is
                    // made.
                    apiService = getInstance().create(ApiService.class);
                }
            }
        }
        return apiService;
    }

    public <T> T create(Class<T> clazz) {
        return retrofit.create(clazz);
    }

    /**
     * 通用请求，解析成自定义的对象
     *
     * @param suffix
     * @param cls
     * @param <T>
     * @return
     */
    public <T> Observable<T> request(String suffix, final Class<T> cls) {
        // Envelope, then data element, then the typed object. A non-200 code ends the stream with
        // ApiException before Gson runs.
        return getApiService().getJson(suffix)
                .map(new ResultUnwrapper<JsonElement>())
                .map(new Func1<JsonElement, T>() {
                    @Override
                    public T call(JsonElement jsonElement) {
                        Gson gson = new Gson();
                        // A JSON null data element gives a null result from Gson; JSON that does
                        // not fit cls makes Gson throw, and that error goes down the stream.
                        return gson.fromJson(jsonElement, cls);
                    }
                });
    }


    /**
     * @param suffix
     * @param params
     * @param cls
     * @param <T>
     * @return
     */
    public <T> Observable<T> request(String suffix, Map<String, String> params, final Class<T> cls) {
        // The params map becomes query parameters; the interceptor later appends token and
        // mobileInfo to the same URL.
        return getApiService().getJson(suffix, params)
                .map(new ResultUnwrapper<JsonElement>())
                .map(new Func1<JsonElement, T>() {
                    @Override
                    public T call(JsonElement jsonElement) {
                        Gson gson = new Gson();
                        return gson.fromJson(jsonElement, cls);
                    }
                });
    }

    /**
     * For endpoints that already return a typed ApiResultEntity: it unwraps the data, subscribes
     * on the io scheduler and delivers on the Android main thread.
     */
    public static <T> Observable<T> applySchedulers(Observable<ApiResultEntity<T>> observable) {
        return observable
                .map(new ResultUnwrapper<T>())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

}
