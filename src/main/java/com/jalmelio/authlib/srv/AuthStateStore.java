/*
 * Keeps the signed-in UserAuthInfo in memory and in the "mx_auth_auth_info" SharedPreferences,
 * plus a message count under "msg". The first getInstance(Context) loads both and registers an
 * MxAuthStateReceiver on the application context. After that, saveAuthInfo and clearAuthInfo write
 * only to preferences, and the in-memory copy changes when a broadcast reaches onAuthStateChanged.
 * The no-argument getInstance returns the same object without initializing it, so a
 * getInstance(Context) call must come first.
 */
package com.jalmelio.authlib.srv;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.jalmelio.authlib.entity.UserAuthInfo;
import com.jalmelio.pushlib.PushSdk;

/**
 * 登录状态存储
 */
public class AuthStateStore implements MxAuthStateReceiver.MxAuthStateListener {
    private UserAuthInfo authInfo;
    private boolean initialized = false;
    private SharedPreferences prefs;
    private Context appContext;

    public static AuthStateStore getInstance() {
        return InstanceHolder.instance;
    }

    public static AuthStateStore getInstance(Context context) {
        return getInstance().init(context);
    }

    private AuthStateStore init(Context context) {
        // Runs once per process; later contexts are ignored, so the receiver is registered only
        // once.
        if (!this.initialized) {
            this.appContext = context.getApplicationContext();
            this.prefs = context.getSharedPreferences("mx_auth_auth_info", Context.MODE_APPEND);
            MxAuthStateReceiver receiver = new MxAuthStateReceiver(this);
            IntentFilter filter = new IntentFilter("com.jalmelio.mxauth.state.broadcast");
            context.getApplicationContext().registerReceiver(receiver, filter);

            this.authInfo = UserAuthInfo.fromJson(prefs.getString("auth", null));
            this.authInfo.msgCount = getMsgCount();

            this.initialized = true;
        }
        return this;
    }

    public String getToken() {
        return authInfo.token == null ? "" : authInfo.token;
    }

    public UserAuthInfo getAuthInfo() {
        return this.authInfo;
    }

    @Override
    public void onAuthStateChanged(UserAuthInfo authInfo) {
        // A change of user id goes to PushSdk before the copy is replaced; a logout broadcast
        // brings a fresh UserAuthInfo, whose id is compared the same way.
        if (authInfo.getUser().id != this.authInfo.getUser().id) {
            PushSdk.setUserId(appContext, authInfo.getUser().id);
        }
        this.authInfo = authInfo;
    }

    public void saveAuthInfo(UserAuthInfo auth) {
        this.prefs.edit().putString("auth", auth.toString()).commit();
    }

    public void addMsgCount(int delta) {
        // E.g. a count of 3 with delta -1 stores 2 in both memory and preferences.
        setMsgCount(authInfo.msgCount + delta);
    }

    public void setMsgCount(int msgCount) {
        authInfo.msgCount = msgCount;
        this.prefs.edit().putInt("msg", msgCount).commit();
    }

    public int getMsgCount() {
        return this.prefs.getInt("msg", 0);
    }

    public void clearAuthInfo() {
        this.prefs.edit().remove("auth").commit();
    }

    private static class InstanceHolder {
        static final AuthStateStore instance = new AuthStateStore();
    }
}
