/*
 * A FrameRenderer that also exposes an Android Surface.
 */
package com.selnoza.tello.gcs.engine.video.render;

import android.view.Surface;

public interface SurfaceRenderer extends FrameRenderer {
    Surface getSurface();
}
