/*
 * Validates one received datagram and builds a SocketPacketEntity from it, or returns null as soon
 * as a check fails. The checks run in this order: length of at least 10, header byte 0xCC, header
 * checksum, declared length within the received and buffer lengths, then whole-packet verification
 * by PacketCodec. Fields are read only after every check passes.
 */
package com.selnoza.tello.gcs.core;

import com.selnoza.tello.common.utils.ByteUtils2;
import com.selnoza.tello.common.utils.LogUtils;
import com.selnoza.tello.gcs.ui.bean.SocketPacketEntity;

/**
 * tello 指令包数据解析
 */
public class CommandPacketParser {
    private int lastLength = 0;
    private int lastIndex = 0;

    
    public SocketPacketEntity parse(byte[] buf, int len) {
        lastIndex = len - 1;

        SocketPacketEntity pck = null;
        if (len < 9 + 1) {
            LogUtils.debug("cmdParser", "长度小于9.错误包");
            return null;
        }

        if (buf[0] != (byte) 0xCC) { // header flag
            LogUtils.debug("cmdParser", "包头错误.错误包 ");
            return null;
        }


        if (!Checksum.verify(buf, 4)) { // header checksum
            LogUtils.debug("cmdParser", " 包头校验失败.错误包");
            return null;
        }

        int control = buf[1] & 0x7;
        // Bytes 1–2 form a little-endian word: the low 3 bits are control and the rest is the
        // packet length. Example: buf[1]=0x58 and buf[2]=0x00 give 88 >>> 3 = 11, which is a
        // packet with no payload.
        int lens = (buf[1] & 0xFF | (buf[2] & 0xFF) << 8) >>> 3;
        // The declared length may be shorter than len, and any bytes past it are ignored.
        if (lens > len || lens > buf.length) {
            LogUtils.debug("cmdParser", " 数据长度错误.错误包");
            return null;
        }
        // check data
        if (!PacketCodec.verify(buf, lens)) {
            LogUtils.debug("cmdParser", " 数据包校验失败.错误包");
            return null;
        }

        pck = new SocketPacketEntity();
        // The value is masked but not shifted, so pacType is either 0 or 16.
        pck.pacType = (buf[4] & 0x10);
        int cmdId = buf[5] & 0xFF | (buf[6] & 0xFF) << 8;
        pck.cmdId = cmdId;


        // The cast to short makes sequence numbers of 0x8000 and above read as negative.
        pck.seqNum = (short) ((buf[7] & 0xFF) | (buf[8] & 0xFF) << 8);
        LogUtils.debug("cmdParser", " cmdParser length----------" + lens +"||cmdID " + ByteUtils2.byteToHex((byte) cmdId));
        if (lens > 9 + 2) {

            // The payload runs from byte 9 up to two bytes before the declared end. With lens 11
            // or less, data stays null.
            pck.data = new byte[lens - (9 + 2)];
            System.arraycopy(buf, 9, pck.data, 0, lens - 11);

        }

        lastLength = lens - 1;



        if (cmdId != 99) {

        }

        return pck;
    }
}
