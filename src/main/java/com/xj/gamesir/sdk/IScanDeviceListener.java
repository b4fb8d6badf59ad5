package com.xj.gamesir.sdk;

import java.util.ArrayList;

/**
 * Gets the whole list of pads found so far on every change during a scan.
 */
public interface IScanDeviceListener {

    void scanCallback(ArrayList<FoundDevice> devices);
}
