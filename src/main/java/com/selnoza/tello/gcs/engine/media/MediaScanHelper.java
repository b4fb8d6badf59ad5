package com.selnoza.tello.gcs.engine.media;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Asks the media scanner to add a saved photo or video to the phone's gallery.
 */
public class MediaScanHelper {

    public static void scanFile(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
