/*
 * Builds fixed directory strings under a folder at the external storage root, computed once when
 * the class loads. Each download kind gets a final file directory and a temporary one. Every path
 * ends with a slash, so a caller can append a file name directly.
 */
package com.mx.zendezo;

import android.os.Environment;

public class DownloadPaths {

    /**根目录*/
    public static final String rootDir = Environment.getExternalStorageDirectory().toString() + "/jalmelio/";

    /**通用下载目录结构 文件和临时文件夹*/
    public static final String commonFileDir = rootDir + "download/common/file/";
    public static final String commonTempDir = rootDir + "download/common/temp/";

    /**聚合APP下载目录结构 APK文件和APK临时文件夹*/
    public static final String juheApkTempDir = rootDir + "download/juhe/apk/temp/";
    public static final String juheApkFileDir = rootDir + "download/juhe/apk/file/";

    /**主题保存路径*/
    public static final String themesTempDir = rootDir + "themes/temp/";
    /**
     * themesTempDir sits inside this directory, so listing themesDir also shows the temp folder.
     */
    public static final String themesDir = rootDir + "themes/";

    /**插件文件下载路径（临时和保存）*/
    public static final String pluginTempDir = rootDir + "download/plugin/temp/";
    public static final String pluginFileDir = rootDir + "download/plugin/file/";
}
