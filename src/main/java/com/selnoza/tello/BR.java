package com.selnoza.tello;

/**
 * Written as the data-binding compiler would generate it for this app: ids of the variables the
 * binding layouts declare (activity_vr_player's "activity").
 */
public class BR {
    public static final int _all = 0;
    public static final int activity = 1;
}
