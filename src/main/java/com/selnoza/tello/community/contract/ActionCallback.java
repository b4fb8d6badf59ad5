package com.selnoza.tello.community.contract;

/**
 * Reports the outcome of an action that returns no data.
 */
public interface ActionCallback {

    void onSuccess();

    void onFailure();

    /**
     * Asks the aircraft to pick its Wi-Fi channel again.
     */
    void refreshChannel();
}
