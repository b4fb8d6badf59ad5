/*
 * Stand-in for the native video helper com.sdk.DreamDroneParser (not served): reads the picture
 * size from an H.264 SPS, and turns semi-planar decoder output (NV12: Y, then interleaved U/V) into
 * planar I420 (Y, then U, then V) in the caller's array.
 */
package com.sdk;

public class DreamDroneParser {

    private static int width;
    private static int height;

    private static byte[] rbsp;
    private static int bitPos;

    /**
     * Parses the SPS (start code optional) and keeps the cropped picture size for getWidth and
     * getHeight; both are 0 when it can't be read.
     */
    public static synchronized void decodeVideoWH(byte[] sps, int length) {
        width = 0;
        height = 0;
        int start = 0;
        while (start + 2 < length && !(sps[start] == 0 && sps[start + 1] == 0 && sps[start + 2] == 1)) {
            start++;
        }
        start = start + 2 < length ? start + 3 : 0;
        // Drops the emulation prevention byte of each 00 00 03 and skips the NAL header byte.
        rbsp = new byte[length];
        int n = 0;
        int zeros = 0;
        for (int i = start + 1; i < length; i++) {
            if (zeros >= 2 && sps[i] == 3) {
                zeros = 0;
                continue;
            }
            zeros = sps[i] == 0 ? zeros + 1 : 0;
            rbsp[n++] = sps[i];
        }
        bitPos = 0;
        try {
            int profile = bits(8);
            bits(16); // constraint flags and level
            ue(); // seq_parameter_set_id
            int chromaFormat = 1;
            boolean separatePlanes = false;
            if (profile == 100 || profile == 110 || profile == 122 || profile == 244 || profile == 44
                    || profile == 83 || profile == 86 || profile == 118 || profile == 128
                    || profile == 138 || profile == 139 || profile == 134 || profile == 135) {
                chromaFormat = ue();
                if (chromaFormat == 3) {
                    separatePlanes = bits(1) == 1;
                }
                ue(); // bit depth luma
                ue(); // bit depth chroma
                bits(1); // qpprime_y_zero_transform_bypass
                if (bits(1) == 1) {
                    for (int i = 0; i < (chromaFormat != 3 ? 8 : 12); i++) {
                        if (bits(1) == 1) {
                            skipScalingList(i < 6 ? 16 : 64);
                        }
                    }
                }
            }
            ue(); // log2_max_frame_num_minus4
            int pocType = ue();
            if (pocType == 0) {
                ue();
            } else if (pocType == 1) {
                bits(1);
                ue(); // offset_for_non_ref_pic (se, same length)
                ue(); // offset_for_top_to_bottom_field
                for (int i = ue(); i > 0; i--) {
                    ue();
                }
            }
            ue(); // max_num_ref_frames
            bits(1); // gaps_in_frame_num_allowed
            int widthMbs = ue() + 1;
            int heightMapUnits = ue() + 1;
            int frameMbsOnly = bits(1);
            if (frameMbsOnly == 0) {
                bits(1); // mb_adaptive_frame_field
            }
            bits(1); // direct_8x8_inference
            int cropLeft = 0, cropRight = 0, cropTop = 0, cropBottom = 0;
            if (bits(1) == 1) {
                cropLeft = ue();
                cropRight = ue();
                cropTop = ue();
                cropBottom = ue();
            }
            // Crop units in luma samples: 4:2:0 halves both ways, 4:2:2 only across.
            int chroma = separatePlanes ? 0 : chromaFormat;
            int unitX = chroma == 1 || chroma == 2 ? 2 : 1;
            int unitY = (chroma == 1 ? 2 : 1) * (2 - frameMbsOnly);
            width = widthMbs * 16 - unitX * (cropLeft + cropRight);
            height = (2 - frameMbsOnly) * heightMapUnits * 16 - unitY * (cropTop + cropBottom);
        } catch (ArrayIndexOutOfBoundsException e) {
            width = 0;
            height = 0;
        }
    }

    public static synchronized int getWidth() {
        return width;
    }

    public static synchronized int getHeight() {
        return height;
    }

    /**
     * NV12 (Y plane, then U and V interleaved) to I420 (Y, U, V planes), written into dst.
     */
    public static void yuv420spToyuv420p(byte[] src, byte[] dst, int width, int height) {
        int ySize = width * height;
        int quarter = ySize / 4;
        System.arraycopy(src, 0, dst, 0, ySize);
        for (int i = 0; i < quarter; i++) {
            dst[ySize + i] = src[ySize + 2 * i];
            dst[ySize + quarter + i] = src[ySize + 2 * i + 1];
        }
    }

    private static void skipScalingList(int size) {
        int last = 8;
        int next = 8;
        for (int j = 0; j < size && next != 0; j++) {
            next = (last + se() + 256) % 256;
            last = next == 0 ? last : next;
        }
    }

    private static int bits(int count) {
        int value = 0;
        for (int i = 0; i < count; i++) {
            value = (value << 1) | ((rbsp[bitPos >> 3] >> (7 - (bitPos & 7))) & 1);
            bitPos++;
        }
        return value;
    }

    /** Unsigned exp-Golomb code. */
    private static int ue() {
        int zeros = 0;
        while (bits(1) == 0) {
            zeros++;
        }
        return (1 << zeros) - 1 + bits(zeros);
    }

    /** Signed exp-Golomb code. */
    private static int se() {
        int code = ue();
        return (code & 1) == 1 ? (code + 1) / 2 : -(code / 2);
    }
}
