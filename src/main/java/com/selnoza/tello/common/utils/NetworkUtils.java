/*
 * Reads the phone's connectivity: isConnected is built on the code from getNetworkType, and
 * getWifiSsid asks the Wi-Fi service for the name of the joined network.
 */
package com.selnoza.tello.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public class NetworkUtils {

    public static boolean isConnected(Context context) {
        return getNetworkType(context) != -1;
    }

    /**
     * -1 no network, 0 mobile data, 1 any other network (Wi-Fi).
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network and one that is still connecting both give -1, so isConnected is false
        // in either case.
        if (info == null || !info.isConnected()) {
            return -1;
        }
        // Every type other than mobile maps to 1, so an Ethernet link, for example, also reads as
        // 1.
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? 0 : 1;
    }

    public static String getWifiSsid(Context context) {
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return manager.getConnectionInfo().getSSID();
    }
}
