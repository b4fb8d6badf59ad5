package com.selnoza.tello.common.config.global;

/**
 * Phone details filled in once at start by MyApplication.
 */
public class DeviceInfo {
    public static String screenResolution = "";
    public static String phoneModel = "";
    public static String osVersion = "";
    public static String appVersion = "";
}
