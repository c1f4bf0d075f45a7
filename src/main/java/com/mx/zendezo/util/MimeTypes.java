package com.mx.zendezo.util;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

public class MimeTypes {

    /**
     * 根据文件后缀取MIME类型；未知的后缀给任意类型
     */
    public static String getMimeType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // "a.tar.GZ" gives "gz"; a name with no dot looks up the empty extension.
        String extension = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return type == null ? "*/*" : type;
    }
}
