/*
 * Checks the two date-text formats against a fixed local time.
 */
package com.selnoza.tello.common.utils;

import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;

public class TimeUtilsTest {

    /** The gallery's newest-first order compares these texts as strings: 24-hour, zero-padded. */
    @Test
    public void dateTextsSortAsTheTimesTheyShow() {
        // Nine o'clock plus 4 × 3600000 ms shows as 13:00:00, in 24-hour form, and 20 ms shows as
        // .020, padded to three digits.
        long nine = new GregorianCalendar(2024, Calendar.MAY, 1, 9, 0, 0).getTimeInMillis();
        assertEquals("2024-05-01 13:00:00", TimeUtils.formatDate(nine + 4 * 3600000L));
        assertEquals("2024-05-01 09:00:00.020", TimeUtils.formatTime(nine + 20));
    }
}
