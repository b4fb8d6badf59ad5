package com.xj.gamesir.sdk.bluetooth;

import android.util.Log;

import com.selnoza.tello.common.utils.LogUtils;

/**
 * The SDK's log calls go to the app's LogUtils; trace lines are written only while
 * InputInterceptor.SetDebug has turned debugEnabled on.
 */
public class BluetoothLogger extends LogUtils {

    public static boolean debugEnabled = false;

    public static void logTrace(String tag, String msg) {
        if (debugEnabled) {
            Log.v(tag, msg);
        }
    }

    public static void trace(String msg) {
        logTrace(SdkEnvironment.logTag, msg);
    }
}
