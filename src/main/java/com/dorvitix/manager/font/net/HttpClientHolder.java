package com.dorvitix.manager.font.net;

import okhttp3.OkHttpClient;

/**
 * The app's one OkHttpClient (OkHttp shares its connection pool and threads per client).
 */
public class HttpClientHolder {

    private static final HttpClientHolder INSTANCE = new HttpClientHolder();

    private final OkHttpClient client = new OkHttpClient();

    public static HttpClientHolder getInstance() {
        return INSTANCE;
    }

    public OkHttpClient getClient() {
        return client;
    }
}
