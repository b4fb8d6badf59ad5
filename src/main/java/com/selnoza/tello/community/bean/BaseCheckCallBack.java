/*
 * Holds a single integer status that this class exposes only through a getter.
 */
package com.selnoza.tello.community.bean;

public class BaseCheckCallBack {

    int status;

    public int getStatus() {
        return status;
    }
}
