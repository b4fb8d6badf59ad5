/*
 * Stand-in for me.lxw.dtl (not served): scales a size given for a 1920-pixel-wide design to this
 * screen's width.
 */
package me.lxw.dtl.util;

import android.content.res.Resources;

public class ViewHelper {

    public static int scale(int designPixels) {
        return designPixels * Resources.getSystem().getDisplayMetrics().widthPixels / 1920;
    }
}
