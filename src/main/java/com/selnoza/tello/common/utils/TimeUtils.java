package com.selnoza.tello.common.utils;

import android.media.MediaMetadataRetriever;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Time texts for the gallery and the logs. The date texts sort in time order as plain strings,
 * which FileDateComparator and FlightModeComparator rely on.
 */
public class TimeUtils {
    /**
     * Holds nothing; SmallpicActivity clears it when the gallery closes.
     */
    public static TimeUtils instance;

    /**
     * Date and time to the millisecond, e.g. "2024-05-01 13:45:07.250".
     */
    public static String formatTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(time));
    }

    /**
     * Date and time to the second, e.g. "2024-05-01 13:45:07".
     */
    public static String formatDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    /**
     * A video's length as "mm:ss", read from the file. A file that can't be read, or one shorter
     * than a second, gives "00:00".
     */
    public static String getVideoDuration(String path) {
        long seconds = getVideoDurationMillis(path) / 1000;
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * A video's length in milliseconds, read from the file; 0 for a file that can't be read.
     */
    public static long getVideoDurationMillis(String path) {
        long millis = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            millis = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            LogUtils.e("TimeUtils", "no duration for " + path);
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
        return millis;
    }
}
