package com.selnoza.tello.gcs.ui.bean;

public class ZOSpsPpsBean {
    public byte[] pps;
    public byte[] sps;

    /**
     * The constructor takes pps first and sps second, and storing the arrays in swapped order
     * would mix them up.
     */
    public ZOSpsPpsBean(byte[] pps, byte[] sps) {
        this.pps = pps;
        this.sps = sps;
    }
}
