// Stand-in for the video SDK's QupaiHttpFinal (not served): the SDK's HTTP client holder, over
// OkHttp (served).
package com.duanqu.qupai.httpfinal;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class QupaiHttpFinal {

    private static final QupaiHttpFinal instance = new QupaiHttpFinal();

    private OkHttpClient client;

    public static QupaiHttpFinal getInstance() {
        return instance;
    }

    public synchronized void initOkHttpFinal() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .build();
        }
    }

    public synchronized OkHttpClient getOkHttpClient() {
        initOkHttpFinal();
        return client;
    }
}
