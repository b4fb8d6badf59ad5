package com.xj.gamesir.sdk;

/**
 * Connection state of a pad: 1 search start, 2 search end, 4 bonded, 7/8 HID, 9/10 SPP and
 * 11/12 GCM connected/disconnected, 13 BLE not supported, 14 Bluetooth off.
 */
public class StateEvent {
    private int state;
    private FoundDevice foundDevice;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public FoundDevice getFoundDevice() {
        return foundDevice;
    }

    public void setFoundDevice(FoundDevice foundDevice) {
        this.foundDevice = foundDevice;
    }
}
