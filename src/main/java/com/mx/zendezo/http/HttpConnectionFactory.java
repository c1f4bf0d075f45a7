package com.mx.zendezo.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpConnectionFactory {

    private static final int CONNECT_TIMEOUT = 15000;

    private static final int READ_TIMEOUT = 20000;

    /**
     * Opens an unconnected GET for one download, so the caller can still add a Range header.
     * The body is asked for uncompressed, so the content length is the file's length.
     */
    public static HttpURLConnection openConnection(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(com.jalmelio.netlib.api.TokenInterceptor.toServer(url)).openConnection();
        conn.setRequestMethod("GET");
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setInstanceFollowRedirects(true);
        conn.setRequestProperty("Accept-Encoding", "identity");
        return conn;
    }
}
