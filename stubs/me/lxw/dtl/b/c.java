/*
 * Stand-in for me.lxw.dtl (not served): runs a task on the main thread after a delay.
 */
package me.lxw.dtl.b;

import android.os.Handler;
import android.os.Looper;

public class c {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void a(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }
}
