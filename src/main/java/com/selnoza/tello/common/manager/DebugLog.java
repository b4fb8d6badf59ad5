/*
 * Static logging hooks; each method body is empty, so calls such as initLogger from
 * MyApplication.onCreate have no effect.
 */
package com.selnoza.tello.common.manager;

import android.content.Context;

public class DebugLog {
    public static void initLogger(Context context) {
    }

    public static void startLogger(Context context) {
    }

    public static void stopLogger(Context context) {
    }

    public static void logInfo(String message) {
    }

    public static void logError(String message) {
    }
}
