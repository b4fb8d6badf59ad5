/*
 * Builds an outgoing packet by writing values one after another into a fixed-size byte array, with
 * a cursor that only moves forward. Shorts and ints are written low byte first. A write that would
 * run past the end is logged and skipped whole, so the cursor stays put and no partial value lands
 * in the array. The sequence number it carries is the key CommandSender uses for retries.
 */
package com.selnoza.tello.gcs.core.cmd;

import com.selnoza.tello.common.utils.LogUtils;

/**
 * 功能：通过index计数组装byte数组
 */
public class ByteWriter {
    private int cmdType;

    private int seqNum;

    /**
     * Next free position in buffer; it only grows, and nothing here rewinds it.
     */
    private int index = 0;

    private byte[] buffer;

    public ByteWriter(int length) {
        buffer = new byte[length];
    }

    //==================================写数据=========================================================

    public void putByte(byte b) {
        if (index >= buffer.length) {
            LogUtils.e("ZOByteArray", "index out of bound");
            return;
        }
        buffer[index] = b;
        index++;
    }

    public void putByte(int i) {
        if (index >= buffer.length) {
            LogUtils.e("ZOByteArray", "index out of bound");
            return;
        }
        buffer[index] = (byte) i;
        index++;
    }

    public void putShort(short s) {
        // Needs two free bytes: with a buffer of 10, index may be at most 8.
        if (index > buffer.length - 2) {
            LogUtils.e("ZOByteArray", "index out of bound");
            return;
        }
        buffer[index] = (byte) (s & 0xff);
        index++;
        buffer[index] = (byte) (s >>> 8 & 0xff);
        index++;
    }

    public void putInt(int i) {
        if (index > buffer.length - 4) {
            LogUtils.e("ZOByteArray", "index out of bound");
            return;
        }
        buffer[index] = (byte) (i & 0xff);
        index++;
        buffer[index] = (byte) (i >>> 8 & 0xff);
        index++;
        buffer[index] = (byte) (i >>> 16 & 0xff);
        index++;
        buffer[index] = (byte) (i >>> 24 & 0xff);
        index++;
    }

    public void putBytes(byte[] data) {
        if (index >= buffer.length) {
            LogUtils.e("ZOByteArray", "index out of bound");
            return;
        }
        // The array must leave at least one byte free after it: with a buffer of 10 and index 4,
        // up to 5 bytes are accepted and a 6-byte array is refused whole.
        if (data == null || data.length > (buffer.length - index - 1)) {
            LogUtils.e("ZOByteArray", "put error array");
            return;
        }
        for (byte d : data) {
            buffer[index] = d;
            index++;
        }
    }

    public int getSeqNum() {
        return seqNum;
    }

    public void setSeqNum(int seqNum) {
        this.seqNum = seqNum;
    }

    public void setCmdType(int cmdType) {
        this.cmdType = cmdType;
    }

    /**
     * Replaces the array without touching index, so later writes continue at the old position in
     * the new array.
     */
    public void setBuffer(byte[] buffer) {
        this.buffer = buffer;
    }

    public byte[] getBuffer() {
        return buffer;
    }
}
