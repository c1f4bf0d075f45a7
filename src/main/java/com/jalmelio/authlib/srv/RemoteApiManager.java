/*
 * Builds one Retrofit client and exposes its generated ApiService as a process-wide singleton. The
 * OkHttp client runs every request through AuthHeaderInterceptor, which adds the current token and
 * a device summary as query parameters. Gson converts responses into ApiResultEntity wrappers, and
 * the RxJava adapter returns them as Observables. AuthService calls it and adds result unwrapping
 * and thread scheduling on top.
 */
package com.jalmelio.authlib.srv;

import android.util.Log;

import com.jalmelio.authlib.AuthContext;
import com.jalmelio.authlib.AuthHelper;
import com.jalmelio.authlib.ServerUrls;
import com.jalmelio.authlib.entity.AlcDeviceInfo;
import com.jalmelio.authlib.entity.ApiResultEntity;
import com.jalmelio.authlib.entity.RegionInfo;
import com.jalmelio.authlib.entity.UserAuthInfo;
import com.jalmelio.authlib.entity.UserProfile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.Retrofit;

import rx.Observable;

/**
 * 远程API管理器
 */
public class RemoteApiManager {
    private static final String TAG = RemoteApiManager.class.getName();
    private Retrofit retrofit;

    /**
     * Touching ServiceHolder first initializes InstanceHolder, so the constructor runs once, on
     * the first call, and the Retrofit proxy is created right after.
     */
    public static ApiService getInstance() {
        return ServiceHolder.instance;
    }

    private static class ServiceHolder {
        static final ApiService instance = InstanceHolder.instance.retrofit.create(ApiService.class);
    }

    private static class InstanceHolder {
        static final RemoteApiManager instance = new RemoteApiManager();
    }

    private RemoteApiManager() {
        Log.i("MX", "RemoteApiManager--->" + toString());

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder().addInterceptor(new AuthHeaderInterceptor());

        // Connect and write time out after 5 seconds; the read timeout is left at OkHttp's
        // default.
        clientBuilder.connectTimeout(5, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(5, TimeUnit.SECONDS);
        this.retrofit = new Retrofit.Builder()
                .client(clientBuilder.build())
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(ServerUrls.getBaseUrl())
                .build();
    }

    public interface ApiService {
        @FormUrlEncoded
        @POST("user.php?do=Accounts.Login.Jalmelio")
        Observable<ApiResultEntity<UserAuthInfo>> loginWithPassword(@Query("username") CharSequence username, @Field("password") CharSequence password);

        @GET("user.php?do=Accounts.Login.QQ")
        Observable<ApiResultEntity<UserAuthInfo>> loginWithQq(@Query("openid") CharSequence openid, @Query("access_token") CharSequence accessToken, @Query("userInfo") CharSequence userInfo);

        @GET("user.php?do=Accounts.Login.Weibo")
        Observable<ApiResultEntity<UserAuthInfo>> loginWithWeibo(@Query("openid") CharSequence openid, @Query("access_token") CharSequence accessToken);

        @GET("user.php?do=Accounts.Login.Wechat")
        Observable<ApiResultEntity<UserAuthInfo>> loginWithWechat(@Query("code") CharSequence code);

        @GET("user.php?do=Accounts.Profile.Get")
        Observable<ApiResultEntity<UserProfile>> getProfile();

        /**
         * An absolute URL here replaces the base URL for this one call, but the interceptor still
         * adds token and mobileInfo.
         */
        @GET("https://mobile.example/json.php?do=User.Misc.Location")
        Observable<ApiResultEntity<ArrayList<RegionInfo>>> getRegions();

        @FormUrlEncoded
        @POST("accounts.php?do=Password.Modify")
        Observable<ApiResultEntity<Boolean>> changePassword(@Field("password_old") String oldPassword, @Field("password_new") String newPassword);

        /**
         * The part name closes its own quote to append a filename, so the Content-Disposition
         * header reads name="avatar"; filename="image.jpg" (the same for thumb below).
         */
        @retrofit2.http.Multipart
        @POST("user.php?do=Accounts.Profile.Modify")
        Observable<ApiResultEntity<Boolean>> uploadAvatar(@Part("avatar\"; filename=\"image.jpg") RequestBody avatarBinary);

        @retrofit2.http.Multipart
        @POST("user.php?do=Accounts.Profile.Modify")
        Observable<ApiResultEntity<Boolean>> uploadThumb(@Part("thumb\"; filename=\"image.jpg") RequestBody thumbBinary);

        @POST("user.php?do=Accounts.Profile.Modify")
        Observable<ApiResultEntity<Boolean>> updateProfile(@retrofit2.http.QueryMap Map<String, String> fields);
    }


    public class AuthHeaderInterceptor implements Interceptor {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request origRequest = chain.request();
            // The original URL is first passed through TokenInterceptor.toServer and reparsed; the
            // method and body are kept, so only the URL changes.
            HttpUrl url = HttpUrl.parse(com.jalmelio.netlib.api.TokenInterceptor.toServer(origRequest.url().toString()));

            // Both parameters are appended to every request, including logins and getRegions'
            // absolute URL; e.g. user.php?do=Accounts.Profile.Get gains &token=…&mobileInfo=….
            HttpUrl.Builder urlBuilder = url.newBuilder().addQueryParameter("token", AuthHelper.getToken());
            urlBuilder.addQueryParameter("mobileInfo", AlcDeviceInfo.getInstance(AuthContext.getApplication()).getSummaryString());
            Request request = origRequest.newBuilder()
                    .method(origRequest.method(), origRequest.body())
                    .url(urlBuilder.build())
                    .build();

            return chain.proceed(request);
        }
    }

}
