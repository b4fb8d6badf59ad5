/*
 * Converts between primitives and little-endian byte arrays, least significant byte first, and
 * renders bytes as lowercase hex or hex text as binary digits. Float conversion passes the IEEE
 * 754 bit pattern through the int routines, so floats use the same byte order. The readers take
 * their bytes from index 0 and need at least 2 or 4 elements.
 */
package com.selnoza.tello.common.utils;

import java.nio.charset.Charset;

public class ByteUtils2 {
    public ByteUtils2() {
    }

    public static byte[] shortToBytes(short src) {
        // 0x1234 becomes {0x34, 0x12}.
        byte[] buf = new byte[]{(byte)(src & 255), (byte)((src & '\uff00') >> 8)};
        return buf;
    }

    public static byte[] intToBytes(int src) {
        // 0x01020304 becomes {0x04, 0x03, 0x02, 0x01}; the byte cast keeps only the low 8 bits of
        // each shifted value.
        byte[] buf = new byte[]{(byte)(src & 255), (byte)((src & '\uff00') >> 8), (byte)((src & 16711680) >> 16), (byte)((src & -16777216) >> 24)};
        return buf;
    }

    public static byte[] floatToBytes(float src) {
        int fbit = Float.floatToIntBits(src);
        return intToBytes(fbit);
    }

    public static short bytesToShort(byte[] buf) {
        // Masks with 0xff00 so only the high byte's bits survive the sign extension of buf[1];
        // {0x34, 0x12} gives 0x1234.
        short r = (short)(buf[0] & 255 | 65280 & buf[1] << 8);
        return r;
    }

    public static int bytesToInt(byte[] buf) {
        // Every byte is masked into its own slot, so a negative byte does not spill into higher
        // bits: {0xff, 0, 0, 0} gives 255, not -1.
        int r = buf[0] & 255 | '\uff00' & buf[1] << 8 | 16711680 & buf[2] << 16 | -16777216 & buf[3] << 24;
        return r;
    }

    public static int bytesToUnsignedShort(byte[] buf) {
        // Kept as an int, so {0xff, 0xff} gives 65535 where bytesToShort gives -1.
        int s = buf[0] & 255 | '\uff00' & buf[1] << 8;
        return s;
    }

    public static float bytesToFloat(byte[] buf) {
        int fbit = bytesToInt(buf);
        return Float.intBitsToFloat(fbit);
    }

    public static String bytesToString(byte[] buf, String charsetName) {
        String s = new String(buf, Charset.forName(charsetName));
        return s;
    }

    public static String bytesToHex(byte[] buf) {
        StringBuilder stringBuilder = new StringBuilder("");
        String t;
        if (buf != null && buf.length > 0) {
            byte[] bytes = buf;
            int length = buf.length;

            for(int i = 0; i < length; ++i) {
                byte b = bytes[i];
                t = Integer.toHexString(b & 255);
                // Pads single digits, so 0x0a is written as "0a" and every byte takes exactly two
                // characters.
                if(t.length() < 2) {
                    stringBuilder.append(0);
                }
                stringBuilder.append(t);
            }
            t = stringBuilder.toString();
        } else {
            t = "";
        }

        return t;
    }

    public static String byteToHex(byte buf) {
        StringBuilder stringBuilder = new StringBuilder("");
        String s = Integer.toHexString(buf & 255);
        if(s.length() < 2) {
            stringBuilder.append(0);
        }
        stringBuilder.append(s);
        return stringBuilder.toString();
    }

    public static byte[] copyOfRange(byte[] src, int start, int len) {
        byte[] dst = new byte[len];
        System.arraycopy(src, start, dst, 0, len);
        return dst;
    }

    public static int unsignedByte(byte b) {
        return b & 255;
    }

    /**
     * Returns null for null or odd-length input, and a non-hex character makes parseInt throw
     * NumberFormatException; "a3" gives "10100011".
     */
    public static String hexStringToBinary(String hex) {
        String result = null;
        if(hex != null && hex.length() % 2 == 0) {
            String bt = "";
            String s = "";
            result = "";

            for(int i = 0; i < hex.length(); ++i) {
                s = hex.substring(i, i + 1);
                bt = "0000";
                int it = Integer.parseInt(s, 16);
                bt = bt + Integer.toBinaryString(it);
                // Four zeros are prefixed and the last four characters kept, so 3 becomes "0011"
                // and each hex digit fills exactly four bits.
                bt = bt.substring(bt.length() - 4);
                result = result + bt;
            }
        }
        return result;
    }
}
