/*
 * Holds a timestamp, a name and an enabled flag, and sorts entries by ascending timestamp by
 * having compareTo delegate to compareTimestamp.
 */
package com.selnoza.tello.gcs.engine.videoEdit;

public class TimedEntry implements Comparable {
    private long timestamp;
    private String name;
    private boolean enabled;

    @Override
    public int compareTo(Object another) {
        // The raw Object is cast, so comparing with anything that is not a TimedEntry throws
        // ClassCastException.
        return compareTimestamp((TimedEntry) another);
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int compareTimestamp(TimedEntry another) {
        return Long.compare(timestamp, another.timestamp);
    }
}
