/*
 * Carries one analog report as plain mutable fields. Getters and setters exist for the pad index
 * and both sticks; event time, triggers, hat and the raw MotionEvent have setters only. Values are
 * stored as given, and nothing here checks their ranges.
 */
package com.xj.gamesir.sdk;

import android.view.MotionEvent;

/**
 * One stick and trigger report of a pad: sticks and hat run -1..1, triggers 0..1.
 */
public class AxisEvent {
    private long eventTime;
    /**
     * Any int is stored; nothing here checks it against the pads present.
     */
    private int gamepadIndex;
    private float left3DX;
    private float left3DY;
    private float right3DZ;
    private float right3DRZ;
    /**
     * l2 and r2 are the two triggers, kept apart from the stick axes.
     */
    private float l2;
    private float r2;
    private float hatX;
    private float hatY;
    private MotionEvent motionEvent;

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public int getGamepadIndex() {
        return gamepadIndex;
    }

    public void setGamepadIndex(int gamepadIndex) {
        this.gamepadIndex = gamepadIndex;
    }

    public float getLeft3DX() {
        return left3DX;
    }

    public void setLeft3DX(float left3DX) {
        this.left3DX = left3DX;
    }

    public float getLeft3DY() {
        return left3DY;
    }

    public void setLeft3DY(float left3DY) {
        this.left3DY = left3DY;
    }

    public float getRight3DZ() {
        return right3DZ;
    }

    public void setRight3DZ(float right3DZ) {
        this.right3DZ = right3DZ;
    }

    public float getRight3DRZ() {
        return right3DRZ;
    }

    public void setRight3DRZ(float right3DRZ) {
        this.right3DRZ = right3DRZ;
    }

    public void setL2(float l2) {
        this.l2 = l2;
    }

    public void setR2(float r2) {
        this.r2 = r2;
    }

    public void setHatX(float hatX) {
        this.hatX = hatX;
    }

    public void setHatY(float hatY) {
        this.hatY = hatY;
    }

    /**
     * Keeps the framework event alongside the values read from it.
     */
    public void setMontionEvent(MotionEvent motionEvent) {
        this.motionEvent = motionEvent;
    }
}
