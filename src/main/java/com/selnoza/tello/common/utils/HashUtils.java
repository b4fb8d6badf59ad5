package com.selnoza.tello.common.utils;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Signature hash for the update server's requests: the MD5 of the UTF-8 text, as 32 hex digits.
 */
public class HashUtils {

    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            LogUtils.log(e.getMessage());
            return "";
        }
    }
}
