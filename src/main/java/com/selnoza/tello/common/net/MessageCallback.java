/*
 * Adapts OkHttpUtils' Callback so parseNetworkResponse returns a parsed MessageBean; subclasses
 * still supply onResponse and onError.
 */
package com.selnoza.tello.common.net;

import android.text.TextUtils;

import com.selnoza.tello.common.utils.GsonUtils;
import com.selnoza.tello.community.bean.MessageBean;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Response;

public abstract class MessageCallback extends Callback {
    @Override
    public Object parseNetworkResponse(Response response, int id) throws IOException {
        return parseMessage(response, id);
    }

    public MessageBean parseMessage(Response response, int id) throws IOException {
        MessageBean msg = null;
        // Reading the body consumes it. An empty body gives null, and a JSON parse failure is
        // printed and also gives null, so onResponse must accept null.
        String resStr = response.body().string();
        if (TextUtils.isEmpty(resStr))
            return msg;
        try {
            msg = GsonUtils.fromJson2(resStr, MessageBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }
}
