/*
 * Runtime error carrying a numeric code and a user-facing message. One constructor takes a server
 * code and message, as thrown by ResultUnwrapper. The other maps any Throwable to a code and
 * message with classifyError. getMessage prefers the classified message field and falls back to
 * the exception's own message.
 */
package com.jalmelio.netlib.api;

import android.content.Context;
import android.text.TextUtils;

import com.jalmelio.netlib.util.NetworkUtils;

import java.net.SocketTimeoutException;

import retrofit2.adapter.rxjava.HttpException;

/**
 * content 根据错误值，获取错误信息
 */

public class ApiException extends RuntimeException {

    private int code;

    private String message;

    /**
     * 当后台反回的code 不等于200时，抛出此异常
     * 带有code对应的 信息
     *
     * @param code
     * @param message
     */
    public ApiException(int code, String message) {
        // Only the superclass message is set here; the message field stays null, so getMessage
        // falls back to it.
        super(message);
        this.code = code;
    }


    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return TextUtils.isEmpty(message) ? super.getMessage() : message;
    }


    /**
     * @param ex      不是当后台返回的code 不等于200时的异常，而是网络相关的异常
     * @param context
     */
    public ApiException(Throwable ex, Context context) {
        // No superclass message is set here, so getMessage relies on the message field that
        // classifyError fills.
        classifyError(ex, context);
    }


    /**
     * 将网络相关的异常进行归类
     *
     * @param e
     */
    private void classifyError(Throwable e, Context context) {

        // Connectivity is checked first, so while offline every throwable becomes code -1 whatever
        // its type.
        if (!NetworkUtils.isNetworkAvailable(context)) {

            code = -1;
            message = "网络不可用 请检查手机网络设置";
            return;
        }

        // A wrapped ApiException keeps its server code and message, e.g. 401 with the server's
        // text.
        if (e instanceof ApiException) {
            code = ((ApiException) e).getCode();
            message = ((ApiException) e).getMessage();

        } else if (e instanceof HttpException) {
            // The HTTP status code is kept, e.g. 404, with a generic message.
            code = ((HttpException) e).code();
            message = "网络请求错误";
        } else if (e instanceof SocketTimeoutException) {
            code = -2;
            message = "网络请求超时";
        } else {
            code = 0;
            message = "未知错误";
        }
    }
}
