/*
 * Queues log lines in memory and appends them to one text file per day under the log folder, using
 * a single background writer thread. log() stamps and queues a line while holding the instance
 * lock, then starts the writer if none is marked running. run() takes the oldest line, appends it
 * to the current day's file, and sleeps 200 ms whenever the queue is empty. It stops after more
 * than 150 empty polls, on any write error, or when storage is not mounted; a later log() call can
 * then start a new writer. The running flag and the queue are shared between callers and the
 * writer.
 */
package com.selnoza.tello.common.utils;

import android.os.Environment;

import com.selnoza.tello.common.config.global.ScreenConfig;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class FileLogger implements Runnable {

    /**
     * Created eagerly when the class loads; getInstance() always returns this one object.
     */
    private static FileLogger instance = new FileLogger();
    /**
     * Ends with a slash because file paths are built by plain string concatenation below.
     */
    private String logDir = ScreenConfig.filesRoot + "log/";
    private boolean running;
    private Thread writerThread;
    private SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.getDefault());
    /**
     * Names the log file by day, so a new file starts each calendar day.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    /**
     * Used as a first-in, first-out queue: lines are added at the end and removed from index 0.
     */
    private ArrayList<String> pendingLines = new ArrayList();

    public static FileLogger getInstance() {
        return instance;
    }

    private boolean isStorageMounted() {
        // "mounted" is the value of Environment.MEDIA_MOUNTED.
        return Environment.getExternalStorageState().equals("mounted");
    }

    public void log(String tag, String content) {
        // When storage is not mounted, the line is dropped and is not queued for later.
        if (this.isStorageMounted() && this.logDir != null) {
            synchronized(this){
                this.pendingLines.add("[" + this.getTimestamp() + "]" + "[" + tag + "]" + "  " + content);
                // Runs inside the same lock as the add, so the idle exit check in run() cannot
                // miss this line.
                this.startWriter();
            }
        }
    }

    private String pollLine(){
        String result = null;
        synchronized(this) {
            if(pendingLines.size() > 0) {
                // Returns the oldest line, or null when the queue is empty.
                result = (String)pendingLines.remove(0);
            }
            return result;
        }
    }

    private void startWriter(){
        // The flag makes sure only one writer thread is started while one is active.
        if(!this.running && this.isStorageMounted()) {
            this.running = true;
            this.writerThread = new Thread(this);
            this.writerThread.start();
        }

    }

    public String getTimestamp() {
        return this.timeFormat.format(new Date());
    }

    public String getFileName() {
        return this.dateFormat.format(new Date()) + ".txt";
    }

    public void run() {
        // Counts empty polls over the thread's whole life and is never reset after a write, so the
        // writer exits after about 151 idle sleeps of 200 ms, roughly 30 seconds in total.
        int loopCount = 0;
        BufferedWriter writer = null;
        FileOutputStream stream = null;

        while(true) {
            String line = this.pollLine();
            // A line polled just before this check is discarded if the flag is already cleared.
            if(!this.running) {
                this.running = false;
                this.writerThread = null;
                return;
            }

            if(line == null) {
                if(loopCount > 150) {
                    synchronized(this) {
                        // The queue is checked again under the lock because log() may have added a
                        // line after pollLine() returned null; clearing running inside the lock
                        // means such a call starts a new writer.
                        if(pendingLines.isEmpty()) {
                            this.running = false;
                            this.writerThread = null;
                            return;
                        }
                    }
                }
                ++loopCount;
                try {
                    Thread.sleep(200L);
                } catch (InterruptedException ignored) {
                }
            } else if(this.isStorageMounted() && this.logDir != null) {
                try {
                    String dir = this.logDir;
                    File dirFile = new File(dir);
                    if(dirFile != null && !dirFile.exists()) {
                        dirFile.mkdirs();
                    }

                    // For example, the log folder plus "yyyy-MM-dd.txt" filled with today's date.
                    File logFile = new File(dir + this.getFileName());
                    if(!logFile.exists()) {
                        logFile.createNewFile();
                    }

                    // If the file still cannot be created, the writer stops and the polled line is
                    // lost.
                    if(!logFile.exists()) {
                        this.running = false;
                        this.writerThread = null;
                        break;
                    }

                    // The file is reopened in append mode for each line and closed in the finally
                    // block, so every line reaches the file before the next one is written.
                    stream = new FileOutputStream(logFile, true);
                    writer = new BufferedWriter(new OutputStreamWriter(stream));
                    writer.write(line);
                    writer.newLine();
                    Thread.sleep(10L);
                } catch (Throwable thtd) {
                    thtd.printStackTrace();
                    // the running flag is released so a later log call can start a new writer
                    this.running = false;
                    this.writerThread = null;
                    break;
                } finally {
                    if(writer != null) {
                        try {
                            writer.flush();
                            writer.close();
                        } catch (Exception e) {
                        }

                        if(stream != null) {
                            try {
                                stream.flush();
                                stream.close();
                            } catch (Exception ex) {
                            }
                        }
                    }

                }
            } else {
                // Storage was unmounted after the line was queued, so the writer stops and the
                // line is dropped.
                this.running = false;
                this.writerThread = null;
                return;
            }
        }
        // Reached only through the break paths; any errors while closing are ignored.
        if(writer != null) {
            try {
                writer.flush();
                writer.close();
            } catch (Exception ex2) {
            }

            if(stream != null) {
                try {
                    stream.flush();
                    stream.close();
                } catch (Exception ex3) {
                }
            }
        }
    }
}
