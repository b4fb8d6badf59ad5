package com.selnoza.tello.gcs.core;

/**
 * 整包校验: CRC-16/CCITT-FALSE (poly 0x1021, init 0xFFFF) over bytes 0..n-3, kept little-endian
 * in the last two bytes of the packet.
 */
public class PacketCodec {

    public static int compute(byte[] b, int n) {
        int crc = 0xffff;
        for (int i = 0; i < n - 2; i++) {
            crc ^= (b[i] & 0xff) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = ((crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1) & 0xffff;
            }
        }
        return crc;
    }

    public static void appendChecksum(byte[] b, int n) {
        int crc = compute(b, n);
        b[n - 2] = (byte) crc;
        b[n - 1] = (byte) (crc >>> 8);
    }

    public static boolean verify(byte[] b, int n) {
        int crc = compute(b, n);
        return n >= 2 && b[n - 2] == (byte) crc && b[n - 1] == (byte) (crc >>> 8);
    }
}
