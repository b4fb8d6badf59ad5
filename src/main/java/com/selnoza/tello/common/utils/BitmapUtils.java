package com.selnoza.tello.common.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Scales, saves and frees bitmaps.
 */
public class BitmapUtils {

    public static Bitmap scaleBitmap(Bitmap bitmap, float factor) {
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * factor)),
                Math.max(1, Math.round(bitmap.getHeight() * factor)), true);
    }

    /**
     * Writes the bitmap as a JPEG named fileName into dir, which is made when missing. Returns the
     * file, or null when it could not be written.
     */
    public static File saveBitmap(Bitmap bitmap, String dir, String fileName) {
        FileUtils.ensureDir(dir);
        File file = new File(dir, fileName);
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            return file;
        } catch (Exception e) {
            LogUtils.e("BitmapUtils", "can't save " + file + ": " + e);
            return null;
        }
    }

    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
