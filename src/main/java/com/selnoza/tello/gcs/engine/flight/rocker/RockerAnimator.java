/*
 * Runs a one-shot alpha animation on a view, from one opacity to another over the given
 * milliseconds.
 */
package com.selnoza.tello.gcs.engine.flight.rocker;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Fades a rocker in and out.
 */
public class RockerAnimator {

    public void animateAlpha(View view, float from, float to, long duration) {
        ObjectAnimator.ofFloat(view, "alpha", from, to).setDuration(duration).start();
    }
}
