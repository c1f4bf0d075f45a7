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
import okhttp3.r;
import okhttp3.u;
import okhttp3.w;
import okhttp3.x;
import okhttp3.y;

import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.b.f;
import retrofit2.b.o;
import retrofit2.b.q;
import retrofit2.b.t;
import retrofit2.l;

import rx.b_2;

/**
 * 远程API管理器
 */
public class RemoteApiManager {
    private static final String TAG = RemoteApiManager.class.getName();
    private l retrofit;

    public static ApiService getInstance() {
        return ServiceHolder.instance;
    }

    private static class ServiceHolder {
        static final ApiService instance = InstanceHolder.instance.retrofit.a(ApiService.class);
    }

    private static class InstanceHolder {
        static final RemoteApiManager instance = new RemoteApiManager();
    }

    private RemoteApiManager() {
        Log.i("MX", "RemoteApiManager--->" + toString());

        u.a_2 clientBuilder = new u().x().a(new AuthHeaderInterceptor());

        clientBuilder.a(5, TimeUnit.SECONDS);
        clientBuilder.c(5, TimeUnit.SECONDS);
        this.retrofit = new l.a_2()
                .a(clientBuilder.c())
                .a(retrofit2.a.a.a_2.a())
                .a(RxJavaCallAdapterFactory.a())
                .a(ServerUrls.getBaseUrl())
                .a();
    }

    public interface ApiService {
        @f(a = "user.php?do=Accounts.Login.Jalmelio")
        b_2<ApiResultEntity<UserAuthInfo>> loginWithPassword(@t(a = "username") CharSequence username, @t(a = "password") CharSequence password);

        @f(a = "user.php?do=Accounts.Login.QQ")
        b_2<ApiResultEntity<UserAuthInfo>> loginWithQq(@t(a = "openid") CharSequence openid, @t(a = "access_token") CharSequence accessToken, @t(a = "userInfo") CharSequence userInfo);

        @f(a = "user.php?do=Accounts.Login.Weibo")
        b_2<ApiResultEntity<UserAuthInfo>> loginWithWeibo(@t(a = "openid") CharSequence openid, @t(a = "access_token") CharSequence accessToken);

        @f(a = "user.php?do=Accounts.Login.Wechat")
        b_2<ApiResultEntity<UserAuthInfo>> loginWithWechat(@t(a = "code") CharSequence code);

        @f(a = "user.php?do=Accounts.Profile.Get")
        b_2<ApiResultEntity<UserProfile>> getProfile();

        @f(a = "http://mobile.example/json.php?do=User.Misc.Location")
        b_2<ApiResultEntity<ArrayList<RegionInfo>>> getRegions();

        @f(a = "accounts.php?do=Password.Modify")
        b_2<ApiResultEntity<Boolean>> changePassword(@t(a = "password_old") String oldPassword, @t(a = "password_new") String newPassword);

        @retrofit2.b.l
        @o(a = "user.php?do=Accounts.Profile.Modify")
        b_2<ApiResultEntity<Boolean>> uploadAvatar(@q(a = "avatar\"; filename=\"image.jpg") x avatarBinary);

        @retrofit2.b.l
        @o(a = "user.php?do=Accounts.Profile.Modify")
        b_2<ApiResultEntity<Boolean>> uploadThumb(@q(a = "thumb\"; filename=\"image.jpg") x thumbBinary);

        @o(a = "user.php?do=Accounts.Profile.Modify")
        b_2<ApiResultEntity<Boolean>> updateProfile(@retrofit2.b.u Map<String, String> fields);
    }


    public class AuthHeaderInterceptor implements r {
        @Override
        public y intercept(r.a_2 chain) throws IOException {
            w origRequest = chain.a();
            HttpUrl url = origRequest.a();

            HttpUrl.Builder urlBuilder = url.n().c("token", AuthHelper.getToken());
            urlBuilder.c("mobileInfo", AlcDeviceInfo.getInstance(AuthContext.getApplication()).getSummaryString());
            w request = origRequest.e()
                    .a(origRequest.b(), origRequest.d())
                    .a(urlBuilder.c())
                    .d();

            return chain.a(request);
        }
    }

}
