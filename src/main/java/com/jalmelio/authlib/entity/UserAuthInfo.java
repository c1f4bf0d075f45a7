/*
 * Auth state for the signed-in user, read from and written to JSON with Gson, with helpers for
 * login checks and display values.
 */
package com.jalmelio.authlib.entity;

import android.text.TextUtils;

import com.google.gson.Gson;

public class UserAuthInfo {

    public String token = "";
    //user info
    public UserInfo user;
    //login type, "mx" when logged in with an own account
    public String loginType;

    public int msgCount;

    public static UserAuthInfo fromJson(String jsonString){
        // An empty string gives a fresh instance, which counts as logged out because user is null.
        if (TextUtils.isEmpty(jsonString)) {
            return new UserAuthInfo();
        }
        return new Gson().fromJson(jsonString,UserAuthInfo.class);
    }

    public boolean isLogin(){
        // All three must hold: a user, a positive user id and a non-empty token.
        return user != null && user.id > 0 && !TextUtils.isEmpty(token);
    }

    public boolean isLoginWithJalmelio(){

        return !TextUtils.isEmpty(loginType) && loginType.equals("mx");
    }

    public UserInfo getUser() {
        // A null user yields a new default UserInfo each call, which is not stored back into the
        // field.
        return user == null ? new UserInfo() : user;
    }

    public String getMsgCountText(){
        // Clamps to 0 through 99 for display: -5 gives "0", 42 gives "42", 150 gives "99".
        int count = Math.max(msgCount,0);
        count =  msgCount > 99 ? 99 : count;
        return String.valueOf(count);
    }

    public class UserInfo {
        public int id;
        public String nickname = "游客";
        public String avatar = "";

        public String getAvatar(){
            // Falls back to a fixed default image URL when no avatar is set.
            return TextUtils.isEmpty(avatar) ? "http://img.example/06383760a475308bb84eb6cfaef9c63b5aecc750" : avatar;
        }
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
