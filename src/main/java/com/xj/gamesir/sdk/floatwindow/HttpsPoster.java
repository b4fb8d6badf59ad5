/*
 * Sends a form-encoded POST and returns the response body when the status is exactly 200. Any
 * other status, or any exception, is logged and yields an empty string, and the connection is
 * disconnected in every case.
 */
package com.xj.gamesir.sdk.floatwindow;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;


public class HttpsPoster {
    /**
     * Timeouts are given in seconds and multiplied by 1000 for HttpURLConnection, where 0 means no
     * timeout; the body is param's bytes in the platform default charset, so param must already be
     * URL-encoded.
     */
    public static String postForm(String Strurl, String param, int connectTimeoutInSec, int readTimeoutInSec) {
        String ret = "";
        HttpURLConnection ucon = null;
        try {
            URL url = new URL(Strurl);
            int code;
            ucon = (HttpURLConnection) url.openConnection();
            ucon.setConnectTimeout(connectTimeoutInSec * 1000);
            ucon.setReadTimeout(readTimeoutInSec * 1000);
            ucon.setDoOutput(true);
            ucon.setRequestMethod("POST");
            ucon.setRequestProperty("User-Agent", "sample-client");
            ucon.setRequestProperty("Charset", "UTF-8");
            ucon.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            ucon.addRequestProperty("encoding", "UTF-8");

            OutputStream os = ucon.getOutputStream();
            os.write(param.getBytes());
            os.flush();
            os.close();

            code = ucon.getResponseCode();
            String tag = "sdk";
            Log.d(tag, "https code=" + code);
            // Other 2xx codes such as 201 fall into the error branch and return an empty string.
            if (code == 200) {
                BufferedReader in = new BufferedReader(new InputStreamReader(ucon.getInputStream(), "UTF-8"));
                String inputLine;
                // readLine drops line terminators, so a body with "a" and "b" on two lines comes
                // back as "ab".
                while ((inputLine = in.readLine()) != null) {
                    ret += inputLine;
                }
                in.close();

                Log.d(tag, ret);
                return ret;
            } else {
                Log.e(tag, "https return error code:" + code);
                ret = "";
            }
        } catch (MalformedURLException e1) {
            String tag = "sdk";
            Log.e(tag, "https  error e1");
            e1.printStackTrace();
        } catch (IOException e2) {
            String tag = "sdk";
            Log.e(tag, "https  error e2");
            e2.printStackTrace();
        } catch (Exception e3) {
            String tag = "sdk";
            Log.e(tag, "https  error e3");
            e3.printStackTrace();
        } finally {
            if (ucon != null) {
                ucon.disconnect();
            }
        }
        return ret;
    }
}
