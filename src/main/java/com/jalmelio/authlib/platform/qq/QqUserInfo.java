/*
 * Plain holder filled by QqLoginHelper and serialized with Gson, whose JSON keys are these field
 * names.
 */
package com.jalmelio.authlib.platform.qq;

/**
 * qq同步的用户信息
 */
public class QqUserInfo {
    public String nickname;
    public String gender;
    public String province;
    public String city;
    public String figureurl_qq_1;
    public String figureurl_qq_2;
}
