/*
 * Keeps a static Vibrator and an enable flag; cancelVibration stops the vibrator when one has been
 * set and does nothing otherwise.
 */
package com.selnoza.tello.common.utils;

import android.os.Vibrator;

public class VibratorUtils
{
    static Vibrator vibrator;
    private static boolean vibrationEnabled;

    public static void setVibrationEnabled(boolean enable) {
        vibrationEnabled = enable;
    }

    public static void cancelVibration() {

        if(vibrator != null) {
            vibrator.cancel();
        }
    }
}
