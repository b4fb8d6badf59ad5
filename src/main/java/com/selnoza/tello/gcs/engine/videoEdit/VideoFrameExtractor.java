/*
 * Grabs one frame from a video file at a millisecond offset and saves it as a JPEG at quality 80.
 * Nothing happens if the source file is missing. Errors are printed and swallowed, and the finally
 * block releases the retriever, recycles the bitmap and closes the output stream.
 */
package com.selnoza.tello.gcs.engine.videoEdit;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.selnoza.tello.common.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class VideoFrameExtractor {

    public static void extractFrame(String path, String imagePath, long i, int count) {
        Bitmap bitmap = null;
        if (new File(path).exists()) {
            MediaMetadataRetriever media = new MediaMetadataRetriever();
            FileOutputStream fos = null;

            try {
            media.setDataSource(path);
            // getFrameAtTime takes microseconds, so i = 1500 ms becomes 1,500,000 µs.
            // OPTION_CLOSEST_SYNC returns the nearest sync frame.
            bitmap = media.getFrameAtTime(i * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (bitmap == null) {
                // If no frame came back, tries once more one millisecond later.
                bitmap = media.getFrameAtTime((i + 1) * 1000,
                        MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            }

            LogUtils.info("FrameImageHelper",
                    "|||i = " + i + "毫秒|||imagePath = " + imagePath + "|||bitmap = " + bitmap);
            if (bitmap != null) {
                fos = new FileOutputStream(imagePath);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // release declares IOException, which is ignored here so that the remaining
                    // cleanup still runs.
                    media.release();
                } catch (IOException e) {
                }
                // Recycling after compress frees the bitmap's pixel memory.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }

                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }
}
