/*
 * Appends raw drone data bytes to a binary .DAT file under droneLog/, named by creation time in
 * milliseconds. createLogFile picks a new path, and writeLog calls it lazily when no path is set.
 * Each writeLog call then opens, writes, flushes and closes its own stream. currentLogFile is
 * public and static, so other code can read it or clear it to start a fresh file on the next
 * write.
 */
package com.selnoza.tello.common.utils;

import com.selnoza.tello.common.config.global.ScreenConfig;

import java.io.File;
import java.io.FileOutputStream;

public class DroneLogger {

    public static final String logDir = ScreenConfig.filesRoot + "droneLog/";
    public static final String zipFilePath = logDir + "droneLog.zip";

    private static FileOutputStream outputStream;

    public static String currentLogFile = null;

    private DroneLogger() {
    }

    private static class SingletonHolder {
        private static DroneLogger INSTANCE = new DroneLogger();
    }

    public static DroneLogger getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void createLogFile() {
        File file = new File(logDir);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
        // Only the path is chosen here; the file itself appears on the first write.
        currentLogFile = logDir + System.currentTimeMillis() + ".DAT";
    }

    public void writeLog(byte[] data) {
        if (data == null || data.length <= 0)
            return;
        if (currentLogFile == null) {
            createLogFile();
        }
        try {
            // Opens in append mode, so successive writes extend the same file until createLogFile
            // is called again.
            outputStream = new FileOutputStream(currentLogFile, true);
            outputStream.write(data);
            outputStream.flush();
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
        } finally {
            try {
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
