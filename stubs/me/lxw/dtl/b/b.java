/*
 * Stand-in for me.lxw.dtl (not served): keeps the application context for inflating layouts and
 * reading the screen width.
 */
package me.lxw.dtl.b;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class b {

    private static Context context;

    public static void a(Context appContext) {
        context = appContext;
    }

    public static View a(int layoutId, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(context).inflate(layoutId, root, attachToRoot);
    }

    public static View a(int layoutId, ViewGroup root) {
        return LayoutInflater.from(context).inflate(layoutId, root);
    }

    /** Screen width in pixels. */
    public static int a() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
