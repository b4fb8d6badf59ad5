package com.selnoza.tello.gcs.ui.bean;

/**
 * The warning text to show, its background, and whether to vibrate; handed to WarningCallback.
 */
public class ZOWarningResponseInfo {
    public String strWarning;
    public boolean isWarning;
    public int bgRes;
    public boolean vibrate;

    public void clear() {
        strWarning = null;
        isWarning = false;
        bgRes = 0;
        vibrate = false;
    }
}
