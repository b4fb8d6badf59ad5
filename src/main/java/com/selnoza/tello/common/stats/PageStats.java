package com.selnoza.tello.common.stats;

import com.selnoza.tello.common.utils.LogUtils;

/**
 * Stand-in for the usage-statistics service's page calls (the service is not rebuilt): it only
 * logs when a page starts and ends.
 */
public class PageStats {

    public static void onPageStart(String page) {
        LogUtils.d("PageStats", "start " + page);
    }

    public static void onPageEnd(String page) {
        LogUtils.d("PageStats", "end " + page);
    }
}
