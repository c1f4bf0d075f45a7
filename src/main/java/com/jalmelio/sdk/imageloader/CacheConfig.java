/*
 * Global settings for image loading: a static enabled flag, a picture directory on external
 * storage, and enums for where an image comes from and how it is shaped.
 */
package com.jalmelio.sdk.imageloader;

import android.os.Environment;

public class CacheConfig {

    public static boolean enabled = false;

    /**
     * Computed once when the class loads, and it ends with a slash.
     */
    public static String picturePath = Environment.getExternalStorageDirectory().toString() + "/jalmelio/picture/pic/";

    /**
     * 图片加载来源
     */
    public static enum LoadType {
        /**
         * 网络
         */
        NET,
        /**
         * 本地文件
         */
        LOCAL,
        /**
         * 未安装APK
         */
        UNINSTALL_APK,
        /**
         * 已安装APK
         */
        INSTALL_APK,
        /**
         * 资源
         */
        RESOURCE
    }

    /**
     * 展示方式：
     * 普通方形；
     * 圆形；
     * 圆角；
     */
    public static enum ShowType {
        NORMAL, ROUND, ROUND_CORNER
    }
}
