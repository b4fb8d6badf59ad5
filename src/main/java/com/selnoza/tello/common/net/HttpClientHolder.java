package com.selnoza.tello.common.net;

import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.OkHttpClient;

/**
 * Hands out the one HTTP client that MyApplication gives OkHttpUtils, so every request can be
 * cancelled by its tag.
 */
public class HttpClientHolder {

    private static final HttpClientHolder instance = new HttpClientHolder();

    public static HttpClientHolder getInstance() {
        return instance;
    }

    public OkHttpClient getClient() {
        return OkHttpUtils.getInstance().getOkHttpClient();
    }
}
