/*
 * Static switches shared by the float window classes: FloatWindowService reads enabled on every
 * sync tick, and FloatWindowManager reads retryLimit as the small window's WindowPosition index.
 */
package com.xj.gamesir.sdk.floatwindow;

public class FloatWindowConfig {
    public static boolean enabled = true;
    private static boolean keyMapEnabled = false;
    private static boolean ready = true;
    public static int retryLimit = 5;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static boolean getKeyMapEnabled() {
        return keyMapEnabled;
    }

    public static void setKeyMapEnabled(boolean enable) {
        keyMapEnabled = enable;
    }
}
