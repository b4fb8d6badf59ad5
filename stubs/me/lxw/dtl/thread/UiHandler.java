/*
 * Stand-in for me.lxw.dtl (not served): the main-thread handler whose pending tasks can be removed.
 */
package me.lxw.dtl.thread;

import android.os.Handler;
import android.os.Looper;

public class UiHandler {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void removeCallbacks(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }
}
