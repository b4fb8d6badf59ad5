/*
 * Stand-in for the helper library me.lxw.dtl, which no registry serves. Its start-up hook: the
 * app calls it with the application context and nothing else of it.
 */
package me.lxw.dtl.a;

import android.content.Context;

public class a {

    private static Context context;

    public static void a(Context appContext) {
        context = appContext;
    }
}
