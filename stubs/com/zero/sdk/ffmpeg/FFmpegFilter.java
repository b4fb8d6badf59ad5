/*
 * Stand-in for com.zero.sdk.ffmpeg (a native ffmpeg wrapper, not served): it runs the system's
 * ffmpeg program, and writes ffmpeg's log, progress lines included, to /sdcard/av_log.txt as the
 * native library did, where VideoCropActivityPresenter reads the progress.
 */
package com.zero.sdk.ffmpeg;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FFmpegFilter {

    private static final String LOG_PATH = "/sdcard/av_log.txt";
    private static volatile Process process;

    /**
     * Filters the video at inPath with the filter graph vf (e.g. "crop=960:540:0:0") into outPath,
     * and returns ffmpeg's exit code once it is done (-1 when it could not run).
     */
    public static int cropVideo(String inPath, String outPath, String vf) {
        OutputStream log = null;
        try {
            try {
                log = new FileOutputStream(LOG_PATH, true);
            } catch (Exception e) {
                log = null;
            }
            process = new ProcessBuilder("ffmpeg", "-nostdin", "-y", "-i", inPath, "-vf", vf, outPath)
                    .start();
            // ffmpeg ends its progress lines with '\r'; each line is written whole with '\n'.
            InputStream err = process.getErrorStream();
            StringBuilder line = new StringBuilder();
            for (int c = err.read(); c != -1; c = err.read()) {
                if (c != '\r' && c != '\n') {
                    line.append((char) c);
                } else if (line.length() > 0) {
                    if (log != null) {
                        log.write((line + "\n").getBytes());
                        log.flush();
                    }
                    line.setLength(0);
                }
            }
            return process.waitFor();
        } catch (Exception e) {
            return -1;
        } finally {
            process = null;
            try {
                if (log != null) log.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Stops a running cropVideo, which then returns.
     */
    public static void cancel() {
        Process running = process;
        if (running != null) {
            running.destroy();
        }
    }
}
