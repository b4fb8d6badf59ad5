package com.selnoza.tello.common.utils;

import android.app.Activity;

/**
 * Stand-in for the usage-statistics service's session call (the service is not rebuilt): it only
 * logs which screen came to the front.
 */
public class ActivityUtils {

    public static void onActivityResumed(Activity activity) {
        LogUtils.d("ActivityUtils", "resumed " + activity.getClass().getSimpleName());
    }
}
