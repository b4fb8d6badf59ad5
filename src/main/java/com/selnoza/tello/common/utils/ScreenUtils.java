/*
 * Reads display sizes in pixels. getScreenWidth and getScreenHeight use the default display's
 * metrics, which leave out system decoration such as the navigation bar. getRealScreenWidth calls
 * Display.getRealMetrics through reflection for the full width and returns 0 if that call fails.
 */
package com.selnoza.tello.common.utils;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class ScreenUtils {

    public static int dpToPxTyped(Context context, int dp) {
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, and the cast truncates, so 10 dp at density 2.75
        // gives 27 here but 28 from DensityUtils.dpToPx.
        return (int)TypedValue.applyDimension(1, (float)dp, context.getResources().getDisplayMetrics());
    }

    public static int getScreenWidth(Context context) {
        // "window" is the value of Context.WINDOW_SERVICE.
        WindowManager wm = (WindowManager)context.getSystemService("window");
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager)context.getSystemService("window");
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    public static int getRealScreenWidth(Application app) {
        WindowManager w = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        Display d = w.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        int realWidth = 0;
        try {
            Class cl = Class.forName("android.view.Display");
            Method method = cl.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(d, metrics);
            realWidth = metrics.widthPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return realWidth;
    }
}
