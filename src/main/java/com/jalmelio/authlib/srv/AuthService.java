/*
 * Wraps every account call of RemoteApiManager's ApiService in RxJava. applySchedulers unwraps
 * each ApiResultEntity, runs the request on the io scheduler and delivers results on the Android
 * main thread. The four login methods add persistAuthResult, which saves the returned UserAuthInfo
 * through AuthStateStore and broadcasts the new state via MxAuthStateReceiver. logout clears the
 * stored info and broadcasts a logged-out state. The Retrofit Observables send nothing until
 * subscribed.
 */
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

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.functions.Func1;

/**
 * 账号相关的业务服务
 */
public class AuthService {
    private Context appContext;

    /**
     * The shared instance is re-bound on every call to the given context's application context,
     * which is one object within a process.
     */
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
        // AuthStateStore's in-memory auth info changes only when this broadcast is delivered,
        // which happens after this method returns.
        MxAuthStateReceiver.broadcastAuthState(appContext, false, null);
    }

    public rx.Observable<UserAuthInfo> loginWithPassword(CharSequence username, CharSequence password) {
        Log.i("MX", "MxAuth:52      " + "username--->" + username);
        return persistAuthResult(RemoteApiManager.getInstance().loginWithPassword(username, password));
    }

    public rx.Observable<UserAuthInfo> loginWithQq(String openId, String accessToken, String jsonUserInfo) {
        return persistAuthResult(RemoteApiManager.getInstance().loginWithQq(openId, accessToken, jsonUserInfo));
    }

    public rx.Observable<UserAuthInfo> loginWithWechat(String code) {
        return persistAuthResult(RemoteApiManager.getInstance().loginWithWechat(code));
    }

    public rx.Observable<UserAuthInfo> loginWithWeibo(String openId, String accessToken) {
        return persistAuthResult(RemoteApiManager.getInstance().loginWithWeibo(openId, accessToken));
    }

    public rx.Observable<UserProfile> getProfile() {
        return applySchedulers(RemoteApiManager.getInstance().getProfile());
    }

    public rx.Observable<ArrayList<RegionInfo>> getRegions() {
        return applySchedulers(RemoteApiManager.getInstance().getRegions());
    }

    public rx.Observable<Boolean> changePassword(String oldPassword, String newPassword) {
        return applySchedulers(RemoteApiManager.getInstance().changePassword(oldPassword, newPassword));
    }

    public rx.Observable<Boolean> uploadAvatar(String filePath) {
        File file = new File(filePath);
        // OkHttp reads the file when the request body is written, not here, so a missing file
        // surfaces as an error on the Observable.
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
        return applySchedulers(RemoteApiManager.getInstance().uploadAvatar(requestBody));
    }

    public rx.Observable<Boolean> uploadThumb(String filePath) {
        Log.i("MX","src-->"+filePath);
        File file = new File(filePath);
        Toast.makeText(appContext,file.exists()+"",Toast.LENGTH_SHORT).show();
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
        return applySchedulers(RemoteApiManager.getInstance().uploadThumb(requestBody));
    }

    /**
     * Empty or null gender, birthday, address and nickname are left out of the map; gender is sent
     * as getGenderPosition()'s number rather than the text.
     */
    public rx.Observable<Boolean> updateProfile(UserProfile.EditUserProfile editProfile) {
        Map<String, String> dic = new HashMap<>();
        if (!TextUtils.isEmpty(editProfile.gender)) {
            dic.put("gender", String.valueOf(editProfile.getGenderPosition()));
        }
        if (!TextUtils.isEmpty(editProfile.birthday)) {
            dic.put("birthday", editProfile.birthday);
        }
        if (!TextUtils.isEmpty(editProfile.address)) {
            dic.put("address", editProfile.address);
        }
        // Slogan is the one field that can be sent blank: null omits it, whitespace-only such as "
        // " is sent as "<>", and any other text is sent as typed.
        if (editProfile.slogan != null) {
            if ("".equals(editProfile.slogan.trim())) {
                dic.put("slogan", "<>");
            } else {
                dic.put("slogan", editProfile.slogan);
            }
        }
        if(!TextUtils.isEmpty(editProfile.nickname)){
            dic.put("nickname", editProfile.nickname);
        }
        Log.d("TMP", dic.toString());

        return applySchedulers(RemoteApiManager.getInstance().updateProfile(dic));
    }

    /**
     * A code other than 200 throws in ApiResultMapper, so the subscriber's onError receives the
     * server's message inside a RuntimeException.
     */
    public <T> rx.Observable<T> applySchedulers(rx.Observable<ApiResultEntity<T>> apiResultObservable) {
        Log.i("MX", "MxAuth:139");
        return apiResultObservable
                .map(new ApiResultMapper<T>())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());

    }

    private rx.Observable<UserAuthInfo> persistAuthResult(rx.Observable<ApiResultEntity<UserAuthInfo>> authResultObservable) {
        // This map sits after observeOn, so saving to SharedPreferences and sending the broadcast
        // both run on the main thread, and only for results that passed the 200 check.
        return applySchedulers(authResultObservable)
                .map(new Func1<UserAuthInfo, UserAuthInfo>() {
                    @Override
                    public UserAuthInfo call(UserAuthInfo userAuthInfo) {
                        AuthStateStore.getInstance(appContext).saveAuthInfo(userAuthInfo);
                        MxAuthStateReceiver.broadcastAuthState(appContext, true, userAuthInfo);
                        return userAuthInfo;
                    }
                });
    }

    /**
     * Throwing here turns a non-200 result into an Observable error; e.g. code 401 with message m
     * fails with RuntimeException(m).
     */
    public class ApiResultMapper<T> implements Func1<ApiResultEntity<T>, T> {

        @Override
        public T call(ApiResultEntity<T> apiResult) {
            Log.i("MX", "apiResult.code--->" + apiResult.code);
            if (apiResult.code != 200) {
                throw new RuntimeException(apiResult.message);
            }
            Log.i("MX", "apiResult.data--->" + apiResult.data);

            return apiResult.data;
        }
    }


    /**
     * The JVM creates the single AuthService when getInstance first touches this class.
     */
    private static class InstanceHolder {
        static final AuthService instance = new AuthService();
    }
}
