package com.selnoza.tello.common.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class AppUtilsTest {

    /** Feet round up and metres round down, so a height in whole metres survives a switch to feet and back. */
    @Test
    public void aHeightInMetresSurvivesTheRoundTripThroughFeet() {
        assertEquals(66, AppUtils.toFeetInt(20));
        for (int metres = 0; metres <= 120; metres++) {
            assertEquals(metres, AppUtils.toMetersInt(AppUtils.toFeetInt(metres)));
        }
    }
}
