/*
 * Builds a user-agent string limited to printable ASCII, and asks a geocoding endpoint for the
 * country code of the last known location. The request goes through ApiClient with a callback that
 * only writes the result to SettingsPrefs. requestCountryCode therefore returns nothing, and
 * callers read the stored code later.
 */
package com.selnoza.tello.common.utils;

import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;

import com.alibaba.fastjson.JSON;
import com.selnoza.tello.common.net.ApiClient;
import com.selnoza.tello.gcs.ui.bean.CountryCodeBean;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class DeviceInfoUtils {

    /**
     * 获取UA，非可打印字符转为\\uXXXX形式
     *
     * @param context 上下文
     * @return UA字符串
     */
    public static String getUserAgent(Context context) {
        String userAgent = "";
        // WebSettings.getDefaultUserAgent exists from API 17; older releases, or a thrown
        // exception, fall back to the JVM http.agent property.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                userAgent = WebSettings.getDefaultUserAgent(context);
            } catch (Exception e) {
                userAgent = System.getProperty("http.agent");
            }
        } else {
            userAgent = System.getProperty("http.agent");
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0, length = userAgent.length(); i < length; i++) {
            char c = userAgent.charAt(i);
            if (c <= '\u001f' || c >= '\u007f') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }


    public static void requestCountryCode() {
        // The array is read as longitude at index 0 and latitude at index 1; without a location no
        // request is made.
        double[] location = LocationUtils.getLastLocation();
        if (location == null) {
            LogUtils.d("DjiCountryCodeUtil ", "requestCountryCode 经纬度获取失败");
            return;
        }
        // Narrowed to float before being sent as text, so the coordinates lose some precision.
        float lng = (float) location[0];
        float lat = (float) location[1];
        LogUtils.d("DjiCountryCodeUtil ", "requestCountryCode " + lng + "|||" + lat);
        Map<String, String> params = new HashMap<>();
        params.put("lat", lat+"");
        params.put("lng", lng+"");
        ApiClient.getRequest("DjiCountryCodeUtil ", "/api/v2/geocoder_service/geoip", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.d("DjiCountryCodeUtil requestCountryCode onFailure ", e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The failure branch closes the response itself; the success branch reads the body
                // with string(), which consumes and closes it.
                if (!response.isSuccessful()) {
                    LogUtils.d("DjiCountryCodeUtil ", "Unexpected code " + response);
                    response.close();
                } else {
                    String responseStr = response.body().string();
                    LogUtils.d("DjiCountryCodeUtil requestCountryCode onSuccess responseStr ", responseStr);
                    CountryCodeBean countryCode = JSON.parseObject(responseStr, CountryCodeBean.class);
                    // Only a parsed result is stored; otherwise the preference keeps its previous
                    // value.
                    if(null != countryCode){
                        SettingsPrefs.setCountryCode(countryCode.result.country_code);
                    }
                    LogUtils.d("DjiCountryCodeUtil requestCountryCode onSuccess countryCode ", String.valueOf(countryCode));
                }
            }

        });
    }
}
