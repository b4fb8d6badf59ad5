/*
 * Callback that receives each decoded raw frame with its buffer flags and a blank marker.
 */
package com.selnoza.tello.gcs.engine.video.render;

public interface FrameCallback {
    void onFrameDecoded(int flags, boolean blank, byte[] frame);
}
