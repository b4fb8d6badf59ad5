/*
 * Holds one overlay target: a lost flag, a target flag, its Rect and a frame id.
 */
package com.selnoza.tello.gcs.ui.bean;

import android.graphics.Rect;

public class ZDOverlayData2 {
    public boolean lost;
    public int targetFlag;
    public Rect rect;
    public int frameId;
}
