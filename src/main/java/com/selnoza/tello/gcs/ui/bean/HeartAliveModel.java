/*
 * Shared static heartbeat state: an alive flag, send and receive times, and drone time values. No
 * instance is needed.
 */
package com.selnoza.tello.gcs.ui.bean;

public class HeartAliveModel {
    public static boolean mIsAlive = false;
    public static long mReceiveTime;
    public static long mSendTime;
    public static String lastUavTime = "";
    public static long currentUavTime;
}
