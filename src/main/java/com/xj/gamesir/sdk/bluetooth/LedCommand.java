package com.xj.gamesir.sdk.bluetooth;

/**
 * LED commands queued to the BLE pad's writer next to the vibrate words.
 */
public class LedCommand {
    public static final int LED_ON = 1;
    public static final int LED_OFF = 2;
}
