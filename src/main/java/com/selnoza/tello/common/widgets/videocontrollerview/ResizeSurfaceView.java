package com.selnoza.tello.common.widgets.videocontrollerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Video surface of a flight mode row (flightmode_item). The rows look it up but play nothing in it,
 * so it stays a plain SurfaceView.
 */
public class ResizeSurfaceView extends SurfaceView {

    public ResizeSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
