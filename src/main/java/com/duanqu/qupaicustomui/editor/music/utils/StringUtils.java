package com.duanqu.qupaicustomui.editor.music.utils;

public class StringUtils {

    /** The digits of str, in order ("" when it has none or is null). */
    public static String getNumFromStr(String str) {
        StringBuilder sb = new StringBuilder();
        if (str != null) {
            for (int i = 0; i < str.length(); i++) {
                char c = str.charAt(i);
                if (c >= '0' && c <= '9') {
                    sb.append(c);
                }
            }
        }
        return sb.toString();
    }
}
