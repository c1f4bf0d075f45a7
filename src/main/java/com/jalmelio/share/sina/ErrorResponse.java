/*
 * Turns an error JSON string into its error, error_code and request values, and prints them back
 * as one line.
 */
package com.jalmelio.share.sina;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorResponse {

    /**
     * 错误文本信息
     */
    public String errorMessage;

    /**
     * 错误码
     */
    public String errorCode;

    /**
     * 请求地址
     */
    public String requestPath;

    /**
     * 从字符串构建错误信息类
     *
     * @param jsonString 错误信息 JSON 字符串
     * @return 错误信息类
     */
    public static ErrorResponse parse(String jsonString) {
        // Null or empty input gives null. Text that is not JSON still gives an object, but all
        // three fields stay null after the stack trace is printed.
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }

        ErrorResponse info = new ErrorResponse();
        try {
            JSONObject json = new JSONObject(jsonString);
            // optString gives an empty string for a missing key.
            info.errorMessage = json.optString("error");
            info.errorCode = json.optString("error_code");
            info.requestPath = json.optString("request"); 
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return info;
    }

    @Override
    public String toString() {
    	return "error: " + errorMessage + ", " + "error_code: " + errorCode +", " +
    			"request: " + requestPath;
    } 
}
