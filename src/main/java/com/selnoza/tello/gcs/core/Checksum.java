package com.selnoza.tello.gcs.core;

/**
 * 包头校验: CRC-8/SMBUS (poly 0x07, init 0x00, no reflection) over bytes 0..n-2, kept at index n-1.
 * Packets call it with n = 4, so it covers the 0xCC flag and the length field.
 */
public class Checksum {

    public static byte compute(byte[] b, int n) {
        int crc = 0;
        for (int i = 0; i < n - 1; i++) {
            crc ^= b[i] & 0xff;
            for (int bit = 0; bit < 8; bit++) {
                crc = ((crc & 0x80) != 0 ? (crc << 1) ^ 0x07 : crc << 1) & 0xff;
            }
        }
        return (byte) crc;
    }

    public static void write(byte[] b, int n) {
        b[n - 1] = compute(b, n);
    }

    public static boolean verify(byte[] b, int n) {
        return b[n - 1] == compute(b, n);
    }
}
