/*
 * The update description returned by the server. toString serializes it with Gson, so the same
 * class can read the stored text back.
 */
package com.jalmelio.video.misc.downapp.pojo;

import com.google.gson.Gson;

public class DownAppPOJO {
    public static final String TYPE_MANUAL = "manual"; // 手动更新
    public static final String TYPE_FORCE = "force";   // 强制更新
    public static final String TYPE_FORCE2 = "force2"; // 强制更新
    public String AppName = "额外app";
    public String type;             // 更新类型

    /**
     * True for both "force" and "force2". All three type checks expect type to be non-null.
     */
    public boolean isForce() {
        return this.type.startsWith("force");
    }

    public boolean isForce2() {
        return this.type.equals(TYPE_FORCE2);
    }

    public boolean isManual() {
        return this.type.equals(TYPE_MANUAL);
    }

    public String url;              // 地址
    public String md5;              // 校验值
    public String version_name;     // displayName （如：1.2）
    public int version_code;        // versionCode (如：12)
    public String file;             // filename     (如：a-1.2.apk)
    public long ctime;              // 合成时间
    public String notification;     // 更新提示内容
    /**
     * One '0'/'1' character per app market, in the order AppMarketLauncher lists them.
     */
    public String markets;
    public boolean third;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
