/*
 * Computes MD5 digests of files and compares them with an expected value. md5OfFile and
 * digestOfFile both stream the file through MessageDigest in 8 KB blocks and return null if
 * anything throws; md5OfFile also turns the digest into lowercase hex with toHex. checkMd5 uses
 * md5OfFile.
 */
package com.selnoza.tello.common.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

public class Md5Utils {

    private static String toHex(byte[] bytes) {
        char[] hexs = new char[bytes.length * 2];
        char[] hexDigs = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        int index = 0;
        for (byte h : bytes) {
            // Shift binds tighter than the mask, and >>> on a negative byte first widens it to
            // int, which the mask then cancels. For example, byte 0xAB (-85) gives 0xA then 0xB,
            // that is "ab".
            hexs[index++] = hexDigs[h >>> 4 & 0xF];
            hexs[index++] = hexDigs[h & 0xF];
        }
        return new String(hexs);
    }

    public static String md5OfFile(File file) {
        String md5 = null;
        FileInputStream fileInput = null;
        try {
            fileInput = new FileInputStream(file);
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int length = -1;
            // read returns -1 at end of file, which ends the loop; only the bytes actually read
            // are passed on.
            while ((length = fileInput.read(buffer)) > 0) {
                messageDigest.update(buffer, 0, length);
            }
            byte[] value = messageDigest.digest();
            LogUtils.debug(" getMd5ByFile ", ByteUtils2.bytesToHex(value) + "||" + value.length);

            md5 = toHex(value);
        } catch (Exception e) {
            LogUtils.log(e.getMessage());
        } finally {
            if (fileInput != null) {
                try {
                    fileInput.close();
                } catch (IOException e) {
                    LogUtils.log(e.getMessage());
                }
            }
        }

        return md5;
    }

    public static boolean checkMd5(File file, String protectedMd5) {
        if (!TextUtils.isEmpty(protectedMd5)) {
            String realMd5 = md5OfFile(file);
            LogUtils.logWithTag("SignUtils", String.format("file's md5=%s, real md5=%s", realMd5, protectedMd5));
            // An empty or null expected value returns false without reading the file. The
            // comparison is case-sensitive and toHex emits lowercase, so the expected hash must be
            // lowercase too.
            return protectedMd5.equals(realMd5);
        } else {
            return false;
        }
    }

    public static byte[] digestOfFile(File file) {
        byte[] bytes = null;
        FileInputStream fileInput = null;
        try {
            fileInput = new FileInputStream(file);
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte buffer[] = new byte[8192];
            int length = -1;
            while ((length = fileInput.read(buffer)) > 0) {
                messageDigest.update(buffer, 0, length);
            }
            bytes = messageDigest.digest();
        } catch (Exception e) {
            LogUtils.log(e.getMessage());
        } finally {
            if (fileInput != null) {
                try {
                    fileInput.close();
                } catch (IOException e) {
                    LogUtils.log(e.getMessage());
                }
            }
        }
        return bytes;

    }
}
