package com.selnoza.tello.community.defaults;

/**
 * Process-wide defaults.
 */
public class Defaults {
    // last battery percentage BatteryIndicator showed
    public static int counter;
}
