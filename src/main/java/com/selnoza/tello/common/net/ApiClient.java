/*
 * Wraps the app's HTTP traffic. postRequest and getRequest add the relative path to baseUrl with
 * buildUrl, add a User-Agent header and the tag, and queue the request asynchronously on the
 * OkHttpClient from HttpClientHolder. postRequest sends the parameters as a form body built by
 * buildFormBody. getRequest appends them as a query string built by buildQueryUrl. downloadFile
 * and cancelRequests work through OkHttpUtils instead of HttpClientHolder.
 */
package com.selnoza.tello.common.net;

import com.selnoza.tello.common.config.global.ScreenConfig;
import com.selnoza.tello.common.base.MyApplication;
import com.selnoza.tello.common.utils.DeviceInfoUtils;
import com.selnoza.tello.common.utils.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class ApiClient {
    /**
     * 服务器地址
     */
    public static String baseUrl = "https://acme.example";
    /**
     * The three storage folder URLs are computed once at class initialization from
     * ScreenConfig.filesRoot and end in "/", so a file name can be appended directly. A later
     * change to filesRoot does not reach them.
     */
    public static final String firmwareUrl = ScreenConfig.filesRoot + "firmware/"; //固件存储地址
    public static final String appVersionUrl = ScreenConfig.filesRoot + "app_version/"; //APP版本存储地址
    public static final String fwConfigUrl = ScreenConfig.filesRoot + "fw_config/"; /**飞机固件版本*/

    /**
     * 发送post
     *
     * @param tag      可能通过tag取消
     * @param url      相对url
     * @param param    请求参数
     * @param callback 回调方法
     */
    public static void postRequest(Object tag, String url, Map<String, String> param, Callback callback) {
        //1 构造request
        Request.Builder builder = new Request.Builder();
        // The tag is stored on the request so the call can later be found by tag. The User-Agent
        // joins the device string with a fixed suffix. enqueue returns at once, and OkHttp calls
        // the callback on a background thread.
        Request request = builder
                .tag(tag)
                .url(buildUrl(url))
                .addHeader("User-Agent", DeviceInfoUtils.getUserAgent(MyApplication.getContext()) + " TELLO-Android") //添加 default User_Agent
                .post(buildFormBody(param))
                .build();
        //2将request封装为call
        Call call = HttpClientHolder
                .getInstance()
                .getClient()
                .newCall(request);
        //3 执行call
        call.enqueue(callback);
    }

    /**
     * 发送get请求
     *
     * @param tag      可能通过tag取消
     * @param url      相对url
     * @param param    请求参数
     * @param callback 回调方法
     */
    public static void getRequest(Object tag, String url, Map<String, String> param, Callback callback) {
        //1 构造request
        Request.Builder builder = new Request.Builder();
        // The query string is appended after baseUrl plus the path. param must be non-null; an
        // empty map still leaves a trailing "?".
        Request request = builder
                .tag(tag)
                .url(buildQueryUrl(buildUrl(url), param))
                .addHeader("User-Agent", DeviceInfoUtils.getUserAgent(MyApplication.getContext()) + " TELLO-Android") //添加 default User_Agent
                .get()
                .build();
        //2将request封装为call
        Call call = HttpClientHolder
                .getInstance()
                .getClient()
                .newCall(request);
        //3 执行call
        call.enqueue(callback);
    }

    /**
     * 下载文件
     *
     * @param tag      可能通过tag取消
     * @param url      绝对URL
     * @param callback 回调方法
     */
    public static void downloadFile(Object tag, String url, FileCallBack callback) {
        // Unlike the two methods above, this takes an absolute URL and adds no baseUrl and no
        // User-Agent header. It also runs through OkHttpUtils rather than HttpClientHolder.
        OkHttpUtils.get()
                .url(url)
                .tag(tag)
                .build()
                .execute(callback);
    }

    /**
     * 取消
     */
    public static void cancelRequests(Object tag) {
        // Cancels, by tag, the calls held by OkHttpUtils' own client.
        OkHttpUtils.getInstance().cancelTag(tag);
    }

    /**
     * build URL
     */
    public static String buildUrl(String url) {
        // Logs the full URL on every request, before returning the same concatenation.
        LogUtils.log("acme server 请求Url:" + baseUrl + url);
        return baseUrl + url;
    }

    /**
     * 获取form
     */
    public static RequestBody buildFormBody(Map<String, String> map) {
        FormBody.Builder builder = new FormBody.Builder();
        // The key and value views are walked side by side. This pairs each key with its value
        // because both views of one unchanged map iterate in the same entry order.
        Iterator<String> keyIterator = map.keySet().iterator();
        Iterator<String> valueIterator = map.values().iterator();
        for (int i = 0; i < map.size(); i++) {
            String encodeValue = null;
            String value = valueIterator.next();
            try {
                // Only values are encoded, as UTF-8 with spaces becoming "+". addEncoded then
                // keeps them as they are, so they are not encoded twice; keys are added raw. If
                // encoding throws, the value passed on stays null.
                encodeValue = URLEncoder.encode(value, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            builder.addEncoded(keyIterator.next(), encodeValue);
        }
        return builder.build();
    }

    /**
     * @param basePath  baseUrl+httpPath
     * @param paramsMap 参数
     * @return
     */
    public static String buildQueryUrl(String basePath, Map<String, String> paramsMap) {
        String newfullpath = null;
        //?nick=李四&age=30
        Iterator<String> keyIterator = paramsMap.keySet().iterator();
        Iterator<String> valueIterator = paramsMap.values().iterator();
        StringBuffer stringBuffer = new StringBuffer();
        // "?" is written before the loop, so an empty map gives "basePath?".
        stringBuffer.append("?");
        for (int i = 0; i < paramsMap.size(); i++) {
            String key = keyIterator.next();
            String value = valueIterator.next();
            String nvalue = null;
            try {
                nvalue = URLEncoder.encode(value, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            stringBuffer.append(key + "=" + nvalue);
            // "&" goes between pairs but not after the last. For example, {q="a b", n="1"} in that
            // iteration order gives "?q=a+b&n=1". Keys are not encoded.
            if (i != paramsMap.size() - 1) {
                stringBuffer.append("&");
            }
            LogUtils.debug("", "stringBuffer " + stringBuffer.toString());
        }
        newfullpath = basePath + stringBuffer.toString();
        return newfullpath;
    }


}
