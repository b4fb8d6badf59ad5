package com.selnoza.tello.common.utils;

/**
 * Work TelloCameraActivity puts off until 3 s after start, once LocationUtils had time for a fix.
 */
public class StartupTasks {

    public static void runDeferred() {
        DeviceInfoUtils.requestCountryCode();
    }
}
