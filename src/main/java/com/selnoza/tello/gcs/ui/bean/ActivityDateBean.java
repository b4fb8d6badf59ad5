/*
 * Serializable pair of two strings, droneSN and droneDate, with a toString that prints both in
 * quotes for logging.
 */
package com.selnoza.tello.gcs.ui.bean;

import java.io.Serializable;

public class ActivityDateBean implements Serializable {
    public String droneSN;
    public String droneDate;

    @Override
    public String toString() {
        return "ActivityDateBean{" +
                "droneSN='" + droneSN + '\'' +
                ", droneDate='" + droneDate + '\'' +
                '}';
    }
}
