/*
 * Serializable description of one flight mode: a name, an int picture value, an introduction text,
 * an int command value and a long time. The fields are public and also have plain getters and
 * setters, so either access path reaches the same storage.
 */
package com.selnoza.tello.gcs.ui.bean;

import java.io.Serializable;

public class FlightModeInfo implements Serializable {

    public String flightModeName;
    /**
     * Kept as an int, not as an image object.
     */
    public int flightModePicture;
    public String flightModeIntroduce;
    /**
     * A plain int; toString wraps it in quotes, so a value of 3 prints as cmdAbbreviation='3'.
     */
    public int cmdAbbreviation;
    public long time;

    public String getFlightModeName() {
        return flightModeName;
    }

    public void setFlightModeName(String flightModeName) {
        this.flightModeName = flightModeName;
    }

    public int getFlightModePicture() {
        return flightModePicture;
    }

    public void setFlightModePicture(int flightModePicture) {
        this.flightModePicture = flightModePicture;
    }

    public String getFlightModeIntroduce() {
        return flightModeIntroduce;
    }

    public void setFlightModeIntroduce(String flightModeIntroduce) {
        this.flightModeIntroduce = flightModeIntroduce;
    }

    public int getCmdAbbreviation() {
        return cmdAbbreviation;
    }

    public void setCmdAbbreviation(int cmdAbbreviation) {
        this.cmdAbbreviation = cmdAbbreviation;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Prints every field for logging.
     */
    @Override
    public String toString() {
        return "FlightModeInfo{" +
                "flightModeName='" + flightModeName + '\'' +
                ", flightModePicture=" + flightModePicture +
                ", flightModeIntroduce='" + flightModeIntroduce + '\'' +
                ", cmdAbbreviation='" + cmdAbbreviation + '\'' +
                ", time=" + time +
                '}';
    }
}
