/*
 * A GLSurfaceView renderer that also accepts the frame size, raw frame bytes, timestamps and the
 * play state.
 */
package com.selnoza.tello.gcs.engine.video.render;

import android.opengl.GLSurfaceView;

public interface FrameRenderer extends GLSurfaceView.Renderer {

    void setSize(int width, int height);
    void onFrame(byte[] frame);
    void onTimestamp(long timeMs);
    void setPlaying(boolean playing);

}
