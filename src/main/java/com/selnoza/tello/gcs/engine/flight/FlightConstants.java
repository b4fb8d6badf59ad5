/*
 * Holds two static integer codes shared as global mutable state.
 */
package com.selnoza.tello.gcs.engine.flight;

public class FlightConstants {
    public static int flyStateCode;


    public static int flyModeCode;
}
