/*
 * Stand-in for me.lxw.dtl (not served): runs a task on the main thread, at once when already there.
 */
package me.lxw.dtl.thread;

import android.os.Handler;
import android.os.Looper;

public class MainThread {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void run(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }
}
