/*
 * Holds one button report as mutable fields set one by one. Callers can read back the pad index,
 * action and key code, while the event time and the raw KeyEvent are only stored.
 */
package com.xj.gamesir.sdk;

import android.view.KeyEvent;

/**
 * One button edge of a pad. keyCode is a GameSirButtonCode mask, action 0 is down and 1 up.
 */
public class ButtonEvent {
    private long eventTime;
    private int gamepadIndex;
    private int action;
    private int keyCode;
    private KeyEvent keyEvent;

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public int getGamepadIndex() {
        return gamepadIndex;
    }

    public void setGamepadIndex(int gamepadIndex) {
        this.gamepadIndex = gamepadIndex;
    }

    public int getAction() {
        return action;
    }

    /**
     * Stored as given; values other than 0 and 1 are not rejected.
     */
    public void setAction(int action) {
        this.action = action;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public void setKeyCode(int keyCode) {
        this.keyCode = keyCode;
    }

    public void setKeyEvent(KeyEvent keyEvent) {
        this.keyEvent = keyEvent;
    }
}
