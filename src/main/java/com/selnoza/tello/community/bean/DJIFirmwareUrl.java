/*
 * Extends BaseHttpBean with a single public url string.
 */
package com.selnoza.tello.community.bean;

public class DJIFirmwareUrl extends BaseHttpBean {

    public String url;
}
