/*
 * Two corner coordinates, (x0, y0) and (x1, y1), plus a face id.
 */
package com.selnoza.tello.gcs.ui.bean;

public class ZOOverlayData {
    public int x0;
    public int y0;
    public int x1;
    public int y1;
    public int faceId;
}
