/*
 * Groups a tracking flag, a current id and a list of ZOOverlayData entries.
 */
package com.selnoza.tello.gcs.ui.bean;

import java.util.ArrayList;

public class ZOOverlayData1 {
    public int faceTrackFlag;
    public int currentId;
    public ArrayList<ZOOverlayData> faceData;
}
