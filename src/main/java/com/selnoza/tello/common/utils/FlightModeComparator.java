/*
 * Sorts FlightModeInfo objects newest first by comparing the strings that TimeUtils.formatTime
 * produces for their times, in reverse order, so the order follows how those strings sort rather
 * than the raw time values.
 */
package com.selnoza.tello.common.utils;

import com.selnoza.tello.gcs.ui.bean.FlightModeInfo;

import java.util.Comparator;

public class FlightModeComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        FlightModeInfo fmInfo_1 = (FlightModeInfo) o1;
        FlightModeInfo fmInfo_2 = (FlightModeInfo) o2;
        int fmCompare = this.compareByTime(fmInfo_1, fmInfo_2);
        return fmCompare;
    }

    public int compareByTime(FlightModeInfo fmInfo_1, FlightModeInfo fmInfo_2) {
        String fM_1 = TimeUtils.formatTime(fmInfo_1.getTime());
        String fM_2 = TimeUtils.formatTime(fmInfo_2.getTime());
        return fM_2.compareTo(fM_1);
    }
}
