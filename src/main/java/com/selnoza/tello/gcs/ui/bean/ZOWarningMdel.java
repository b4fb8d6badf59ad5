package com.selnoza.tello.gcs.ui.bean;

/**
 * Flight warnings for FlightWarningManager: one bit per warning, the no-fly distance, and flag bits
 * whose bit 7 marks being inside a no-fly area.
 */
public class ZOWarningMdel {
    public long warning;
    public int forbidAreaDistence;
    public int someFlagBit;
}
