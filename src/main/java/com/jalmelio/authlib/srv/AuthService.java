package com.jalmelio.authlib.srv;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.jalmelio.authlib.entity.ApiResultEntity;
import com.jalmelio.authlib.entity.RegionInfo;
import com.jalmelio.authlib.entity.UserAuthInfo;
import com.jalmelio.authlib.entity.UserProfile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.s;
import okhttp3.x;

import rx.b.d;

/**
 * 账号相关的业务服务
 */
public class AuthService {
    private Context appContext;

    public static AuthService getInstance(Context context) {
        AuthService instance = InstanceHolder.instance;
        instance.init(context);
        return instance;
    }

    private AuthService init(Context context) {
        appContext = context.getApplicationContext();
        return this;
    }

    public void logout() {
        AuthStateStore.getInstance(appContext).clearAuthInfo();
        MxAuthStateReceiver.broadcastAuthState(appContext, false, null);
    }

    public rx.b_2<UserAuthInfo> loginWithPassword(CharSequence username, CharSequence password) {
        Log.i("MX", "MxAuth:52      " + "username--->" + username);
        return persistAuthResult(RemoteApiManager.getInstance().loginWithPassword(username, password));
    }

    public rx.b_2<UserAuthInfo> loginWithQq(String openId, String accessToken, String jsonUserInfo) {
        return persistAuthResult(RemoteApiManager.getInstance().loginWithQq(openId, accessToken, jsonUserInfo));
    }

    public rx.b_2<UserAuthInfo> loginWithWechat(String code) {
        return persistAuthResult(RemoteApiManager.getInstance().loginWithWechat(code));
    }

    public rx.b_2<UserAuthInfo> loginWithWeibo(String openId, String accessToken) {
        return persistAuthResult(RemoteApiManager.getInstance().loginWithWeibo(openId, accessToken));
    }

    public rx.b_2<UserProfile> getProfile() {
        return applySchedulers(RemoteApiManager.getInstance().getProfile());
    }

    public rx.b_2<ArrayList<RegionInfo>> getRegions() {
        return applySchedulers(RemoteApiManager.getInstance().getRegions());
    }

    public rx.b_2<Boolean> changePassword(String oldPassword, String newPassword) {
        return applySchedulers(RemoteApiManager.getInstance().changePassword(oldPassword, newPassword));
    }

    public rx.b_2<Boolean> uploadAvatar(String filePath) {
        File file = new File(filePath);
        x requestBody = x.create(s.a("image/*"), file);
        return applySchedulers(RemoteApiManager.getInstance().uploadAvatar(requestBody));
    }

    public rx.b_2<Boolean> uploadThumb(String filePath) {
        Log.i("MX","src-->"+filePath);
        File file = new File(filePath);
        Toast.makeText(appContext,file.exists()+"",Toast.LENGTH_SHORT).show();
        x requestBody = x.create(s.a("image/*"), file);
        return applySchedulers(RemoteApiManager.getInstance().uploadThumb(requestBody));
    }

    public rx.b_2<Boolean> updateProfile(UserProfile.EditUserProfile edituserpofile) {
        Map<String, String> dic = new HashMap<>();
        if (!TextUtils.isEmpty(edituserpofile.gender)) {
            dic.put("gender", String.valueOf(edituserpofile.getGenderPosition()));
        }
        if (!TextUtils.isEmpty(edituserpofile.birthday)) {
            dic.put("birthday", edituserpofile.birthday);
        }
        if (!TextUtils.isEmpty(edituserpofile.address)) {
            dic.put("address", edituserpofile.address);
        }
        if (edituserpofile.slogan != null) {
            if ("".equals(edituserpofile.slogan.trim())) {
                dic.put("slogan", "<>");
            } else {
                dic.put("slogan", edituserpofile.slogan);
            }
        }
        if(!TextUtils.isEmpty(edituserpofile.nickname)){
            dic.put("nickname", edituserpofile.nickname);
        }
        Log.d("TMP", dic.toString());

        return applySchedulers(RemoteApiManager.getInstance().updateProfile(dic));
    }

    public <T> rx.b_2<T> applySchedulers(rx.b_2<ApiResultEntity<T>> apiResultObservable) {
        Log.i("MX", "MxAuth:139");
        return apiResultObservable
                .a(new ApiResultMapper<T>())
                .b(rx.e.a_2.a())
                .a(rx.a.b.a_2.a());

    }

    private rx.b_2<UserAuthInfo> persistAuthResult(rx.b_2<ApiResultEntity<UserAuthInfo>> authResultObservable) {
        return applySchedulers(authResultObservable)
                .a(new d<UserAuthInfo, UserAuthInfo>() {
                    @Override
                    public UserAuthInfo call(UserAuthInfo userAuthInfo) {
                        AuthStateStore.getInstance(appContext).saveAuthInfo(userAuthInfo);
                        MxAuthStateReceiver.broadcastAuthState(appContext, true, userAuthInfo);
                        return userAuthInfo;
                    }
                });
    }

    public class ApiResultMapper<T> implements d<ApiResultEntity<T>, T> {

        @Override
        public T call(ApiResultEntity<T> apiResult) {
            Log.i("MX", "apiResult.code--->" + apiResult.code);
            if (apiResult.code != 200) {
                throw new RuntimeException(apiResult.message);
            }
            Log.i("MX", "apiResult.data--->" + apiResult.data.toString());

            return apiResult.data;
        }
    }


    private static class InstanceHolder {
        static final AuthService instance = new AuthService();
    }
}
