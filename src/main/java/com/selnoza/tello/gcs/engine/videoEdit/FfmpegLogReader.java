/*
 * Tails a growing text log on a single scheduled thread, picks out lines containing "time=00:",
 * and turns their HH:MM:SS.cc stamp into a percentage sent to the ProgressCallback. startReading
 * opens the file and schedules the poll. Each poll resumes at readOffset, reads every new line,
 * then stores the file pointer so the next poll sees only appended text. Progress is measured
 * against speed times segments plus a fixed 2.66, and each time a stamp goes backwards, speed is
 * added to the running total. stopReading relies on the poller and file that startReading creates,
 * so it must come after it.
 */
package com.selnoza.tello.gcs.engine.videoEdit;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class FfmpegLogReader {

    private final String tag = "ReadLog";
    private int segments = 0;
    private ProgressCallback listener;
    private long readOffset = 0;
    private int speed;
    /**
     * Starts at -1 so the first parsed stamp, which is never negative, is never taken as a
     * restart.
     */
    float lastTime = -1;
    private float currentTime = 0;
    /**
     * Grows by speed each time a stamp drops below the previous one, so later segments continue
     * from where earlier ones ended.
     */
    private float accumulatedTime = 0;
    private RandomAccessFile raf;
    private ScheduledExecutorService poller;

    public FfmpegLogReader(int segments) {
        this.segments = segments;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setListener(ProgressCallback listener) {
        this.listener = listener;
    }

    public static interface ProgressCallback {
        public void onProgress(int percent);
    }

    /**
     * Polls on its own single thread every 50 ms until stopReading. The listener must be set
     * before the first matching line arrives.
     */
    public void startReading(File file) throws FileNotFoundException {
        // Mode "rw" creates the file if it does not exist yet.
        raf = new RandomAccessFile(file, "rw");
        poller = Executors.newScheduledThreadPool(1);
        // start the reading immediately and check for new content every 50 milliseconds
        poller.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                try {
                    // Seeking to the saved offset keeps lines already handled from being reported
                    // twice.
                    raf.seek(readOffset);
                    String line = null;
                    while ((line = raf.readLine()) != null) {
                        // process the line

                        if (line.contains("time=00:")) {
                            currentTime = 0;
                            int p = line.lastIndexOf("time=");
                            int code = p + 5;
                            // Skips lines that have fewer than 11 characters after "time=",
                            // because the stamp would be cut off.
                            if (code + 11 > line.length()) {
                                continue;
                            }

                            String k = line.substring(code, code + 11);
                            String[] split = k.split(":");
                            String curHour = split[0];
                            String curMin = split[1];
                            String curSecond = split[2];

                            // For example, "00:01:02.50" gives 0*3600 + 1*60 + 2.5 = 62.5 seconds.
                            float lTime = Float.valueOf(curHour) * 60 * 60 + Float.valueOf(curMin) * 60 + Float.valueOf(curSecond);

                            if (lTime < lastTime) {
                                accumulatedTime += speed;
                            }
                            currentTime = accumulatedTime + lTime;
                            // With speed 10, segments 3, accumulatedTime 10 and lTime 5, this
                            // gives 15 / 32.66 * 100 = 45.9, which is truncated to 45.
                            listener.onProgress((int) (currentTime / ((speed * segments) + 2.66) * 100.0));
                            currentTime = 0;

                            lastTime = lTime;

                        }
                    }
                    readOffset = raf.getFilePointer();
                } catch (IOException e) {
                    // A task that throws is cancelled by the scheduled executor, so a read error
                    // ends all further polls.
                    throw new RuntimeException(e);
                }
            }
        }, 0, 50, TimeUnit.MILLISECONDS);
    }

    /**
     * Ends the polling and closes the log file once a poll in progress has finished.
     */
    public void stopReading() throws InterruptedException, IOException {
        poller.shutdown();
        poller.awaitTermination(1, TimeUnit.SECONDS);
        raf.close();
    }
}
