package com.selnoza.tello.common.vr360;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * Stand-in for the 360-degree video view: the panorama renderer is not rebuilt, so the video
 * plays flat.
 */
public class VRPlayerView extends VideoView {

    public VRPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
