/*
 * Cubic easing curves: each moves from begin at time 0 to begin + change when time equals
 * duration.
 */
package com.selnoza.photoedit.view.imagezoom.easing;

public class CubicEasing implements Easing {
    @Override
    public double easeOut(double time, double begin, double change, double duration) {
        // With time 5 and duration 10, time becomes -0.5, giving change × 0.875 + begin.
        return change * (( time = time / duration - 1) * time * time + 1) + begin;
    }

    @Override
    public double easeInOut(double time, double begin, double change, double duration) {
        // Time is counted in half-durations; at the midpoint both halves give begin + change/2.
        if ( (time /= duration / 2 ) < 1 )
            return change / 2 * time * time * time + begin;
        return change / 2 * (( time -= 2) * time * time + 2) + begin;
    }
}
