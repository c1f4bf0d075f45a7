/*
 * Rx map function that unwraps the server envelope. It logs code, message and data, throws
 * ApiException when the code is not 200, and otherwise returns the data, which may be null.
 */
package com.jalmelio.netlib.api;

import android.util.Log;

import com.jalmelio.authlib.entity.ApiResultEntity;

import rx.functions.Func1;

/**
 * content 将ApiResultEntity的data提取出来，将非200的code转换为异常
 */

public class ResultUnwrapper<T> implements Func1 {

    @Override
    public Object call(Object responseEntity) {
        // The raw Func1 input is cast to the envelope, so anything else fails with
        // ClassCastException.
        return extractData((ApiResultEntity<T>) responseEntity);
    }

    public T extractData(ApiResultEntity<T> apiResult) {

        Log.i("MX", "apiResult.code:" + apiResult.code + "     apiResult.message:" + apiResult.message + "    apiResult.data:" + apiResult.data);

        // Only exactly 200 counts as success; any other code, e.g. 500, ends the stream with that
        // code and message.
        if (apiResult.code != 200) {
            throw new ApiException(apiResult.code, apiResult.message);
        }
        return apiResult.data;
    }

}
