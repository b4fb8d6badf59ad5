/*
 * Pairs an integer frame rate with a double lost-frame rate, both set once in the constructor.
 */
package com.selnoza.tello.gcs.ui.bean;

public class FrameRateEntity {

    public int frameRate;
    public double lostFrameRate;

    public FrameRateEntity(int frameRate, double lostFrameRate) {
        this.frameRate = frameRate;
        this.lostFrameRate = lostFrameRate;
    }
}
