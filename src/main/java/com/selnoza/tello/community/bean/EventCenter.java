/*
 * Event wrapper that pairs an integer code with an optional payload of any type.
 */
package com.selnoza.tello.community.bean;

public class EventCenter<T> {
    /**
     * Both constructors overwrite this -1, so it never survives construction.
     */
    private int eventCode = -1;
    private T data;

    public EventCenter(int code, T data) {
        this.eventCode = code;
        this.data = data;
    }

    public EventCenter(int code) {
        // Delegates with a null payload, so getData returns null for code-only events.
        this(code, null);
    }

    public int getEventCode() {
        return eventCode;
    }

    public T getData() {
        return data;
    }
}
