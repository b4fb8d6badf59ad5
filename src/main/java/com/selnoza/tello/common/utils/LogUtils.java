/*
 * Thin static wrappers over android.util.Log, where the method name alone picks the level: d,
 * debug, log, logDebug, logMessage, logWithTag, print and printWithTag write at debug level; i,
 * info and logInfo at info; e and error at error; warn and verbose at their own levels. The many
 * names share one behaviour per level, so changing one of them leaves its twins as they were, and
 * each call logs at once with no buffering or filtering of its own.
 */
package com.selnoza.tello.common.utils;

import android.util.Log;

/**
 * 日志工具: every call writes to android.util.Log; the tag defaults to "Tello".
 */
public class LogUtils {

    /**
     * The forms without a tag argument (log, e, info, logInfo, logDebug, logMessage, print) all
     * write under this tag, so filtering logcat by it shows exactly those calls and none of the
     * tagged ones.
     */
    private static final String TAG = "Tello";
    public static boolean isDebug = true;

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * @param show false skips the line
     */
    public static void debug(String tag, String msg, boolean show) {
        // The flag is checked on each call, so a caller can silence one noisy line while the same
        // tag keeps logging through the other methods.
        if (show) {
            Log.d(tag, msg);
        }
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logInfo(String msg) {
        Log.i(TAG, msg);
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logDebug(String msg) {
        Log.d(TAG, msg);
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logMessage(String msg) {
        Log.d(TAG, msg);
    }

    public static void logWithTag(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void print(String msg) {
        Log.d(TAG, msg);
    }

    public static void print(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void printWithTag(String tag, String msg) {
        Log.d(tag, msg);
    }
}
