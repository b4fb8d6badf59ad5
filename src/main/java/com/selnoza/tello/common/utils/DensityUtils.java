/*
 * Converts dp to pixels with a display density cached on first use, and classifies tablets by
 * smallest screen width.
 */
package com.selnoza.tello.common.utils;

import android.content.Context;

public class DensityUtils {
    private static float density;

    public static int dpToPx(Context context, float dip) {
        if (density == 0.0F) {
            density = context.getResources().getDisplayMetrics().density;
        }

        // Adding 0.5 before the cast rounds to nearest: density 2.75 and 10 dp give 27.5 + 0.5 =
        // 28.
        return (int)(density * dip + 0.5F);
    }

    public static int getSmallestScreenWidthDp(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp;
    }

    public static boolean isTablet(Context context) {
        // Exactly 600 dp does not count as a tablet.
        return getSmallestScreenWidthDp(context) > 600;
    }
}
