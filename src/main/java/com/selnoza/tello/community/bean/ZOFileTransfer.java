/*
 * Mutable record for one file transfer: path, name, type, total size, id, the last sequence number
 * and the byte count received so far.
 */
package com.selnoza.tello.community.bean;

public class ZOFileTransfer {
    public String path;
    public String name;
    public int type;
    public int size;
    public int id;
    /**
     * Starts at -1 rather than 0, so a value of 0 can be told apart from never set.
     */
    public int seqNum = -1;
    public int receiveSize;

    @Override
    public String toString() {
        return "ZOFileTransfer{" +
                "path='" + path + '\'' +
                ", name='" + name + '\'' +
                ", type=" + type +
                ", size=" + size +
                ", id=" + id +
                ", seqNum=" + seqNum +
                ", receiveSize=" + receiveSize +
                '}';
    }
}
