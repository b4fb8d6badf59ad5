/*
 * Stand-in for the okhttputils library (com.zhy.http.okhttp), which no registry serves: the calls
 * this app makes, handed on to OkHttp 3. Callbacks run on the main thread.
 */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtils {

    private static OkHttpUtils instance;
    private final OkHttpClient client;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private OkHttpUtils(OkHttpClient client) {
        this.client = client;
    }

    /**
     * Each call here replaces the shared instance; the library keeps the instance it made first
     * and ignores later clients.
     */
    public static synchronized OkHttpUtils initClient(OkHttpClient client) {
        instance = new OkHttpUtils(client);
        return instance;
    }

    public static synchronized OkHttpUtils getInstance() {
        if (instance == null) {
            instance = new OkHttpUtils(new OkHttpClient());
        }
        return instance;
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public void runOnMain(Runnable runnable) {
        handler.post(runnable);
    }

    /** Cancels the queued and running calls whose request carries this tag. */
    public void cancelTag(Object tag) {
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    public static class GetBuilder {
        private final Request.Builder builder = new Request.Builder().get();

        public GetBuilder url(String url) {
            builder.url(url);
            return this;
        }

        public GetBuilder tag(Object tag) {
            builder.tag(tag);
            return this;
        }

        /**
         * This returns the builder itself, where the library returns a separate call object that
         * carries execute.
         */
        public GetBuilder build() {
            return this;
        }

        public <T> void execute(final Callback<T> callback) {
            final OkHttpUtils utils = getInstance();
            utils.client.newCall(builder.build()).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    utils.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(call, e, 0);
                        }
                    });
                }

                @Override
                public void onResponse(final Call call, Response response) {
                    try {
                        if (!response.isSuccessful()) {
                            throw new IOException("request failed, code " + response.code());
                        }
                        // The id handed to the callback is always 0, since this builder has no id
                        // setter like the library's.
                        final T result = callback.parseNetworkResponse(response, 0);
                        utils.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(result, 0);
                            }
                        });
                    } catch (Exception e) {
                        onFailure(call, e instanceof IOException ? (IOException) e : new IOException(e));
                    } finally {
                        response.close();
                    }
                }
            });
        }
    }
}
