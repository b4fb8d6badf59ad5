/*
 * Plain mutable record of one combination change. Name, action, time and pad index are set one by
 * one, and only the name and action can be read back.
 */
package com.xj.gamesir.sdk;

/**
 * Press (action 0) or release of a combination registered with registerCompositeButtons.
 */
public class CompositeButtonEvent {
    private String compositeName;
    private long eventTime;
    private int action;
    private int gamepadIndex;

    public String getCompositeName() {
        return compositeName;
    }

    /**
     * Stored as given; a null name is not rejected.
     */
    public void setCompositeName(String compositeName) {
        this.compositeName = compositeName;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setGamepadIndex(int gamepadIndex) {
        this.gamepadIndex = gamepadIndex;
    }
}
