/*
 * Callback that hands one clip edit's two strings and five integer settings to an implementer.
 */
package com.selnoza.tello.gcs.engine.videoEdit;

public interface EditListener {
    void onClipEdit(String envorment, String logLevel, int width, int height,
                    int frames, int cover, int speed);
}
