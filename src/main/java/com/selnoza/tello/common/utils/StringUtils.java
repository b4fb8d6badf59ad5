/*
 * Small string helpers: an emptiness test that also accepts the text "null", and two methods that
 * return the text after the last "/".
 */
package com.selnoza.tello.common.utils;

public class StringUtils {
    public static boolean isEmpty(String data) {
        // For example, null, "", "   " and "NULL" all count as empty, while "a" does not.
        if (data == null || "null".equalsIgnoreCase(data) || data.trim().length() == 0
                || data.replace(" ", "").length() == 0) {
            return true;
        }
        return false;
    }

    public static String getFileName(String pathandname) {

        String filename = null;

        try {
            // With no "/" the result is null. A path ending in "/" gives "". A null path is caught
            // and logged and also returns null.
            int start = pathandname.lastIndexOf("/");
            if (start != -1) {
                filename = pathandname.substring(start + 1, pathandname.length());
            }
        } catch (Exception e) {
            LogUtils.log(e.getMessage());
        }
        return filename;

    }

    public static String getLastPathSegment(String uriPath) {

        String path = null;

        try {
            int start = uriPath.lastIndexOf("/");
            if (start != -1) {
                path = uriPath.substring(start + 1, uriPath.length());
            }
        } catch (Exception e) {
            LogUtils.log(e.getMessage());
        }

        return path;
    }
}
