package com.selnoza.tello.gcs.ui.bean;

/**
 * Holds one drone info row: resource ids for texts and icon, a state string, button text and an
 * enabled flag.
 */
public class ZODroneInfoItem {
    public int nameRes;
    public int stateRes;
    public String stateStr;
    public String button;
    public int dialogTitleRes;
    public int dialogContentRes;
    public int iconRes;
    public boolean isEnable;
}
