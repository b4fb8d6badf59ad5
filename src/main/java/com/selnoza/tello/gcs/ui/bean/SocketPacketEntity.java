/*
 * Holds one socket packet's header values (version, type, command id, sequence number) and its
 * payload bytes.
 */
package com.selnoza.tello.gcs.ui.bean;

public class SocketPacketEntity {
    public int version;
    public int pacType;
    public int cmdId;

    public short seqNum;
    public byte[] data;

}
