/*
 * Appends each outgoing command as a timestamped hex line to sendCmd.txt under the app files root,
 * but only while AppState.isCommandLogEnabled is set. The target file is cached in a static field
 * and the directory is created on demand, so no setup call is needed. Every write opens the file
 * in append mode and closes it again.
 */
package com.selnoza.tello.common.utils;

import com.selnoza.tello.common.config.global.ScreenConfig;
import com.selnoza.tello.common.aircraft.AppState;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CommandLogger {

    private static final String logDir = ScreenConfig.filesRoot + "sendCommand/";
    private static File logFile;

    private CommandLogger() {
    }

    private static class SingletonHolder {
        private static CommandLogger INSTANCE = new CommandLogger();
    }

    public static CommandLogger getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 记录发送的命令
     *
     * @param command 命令集合
     */
    public void appendCommandLog(byte[] command) {
        // Checked before any disk access, so disabled logging costs no I/O.
        if (!AppState.isCommandLogEnabled) {
            return;
        }
        if (command == null || command.length <= 0) {
            return;
        }

        File file = new File(logDir);
        // Checked on every call, so a directory deleted while the app runs is recreated before the
        // next write.
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
        if (logFile == null) {
            logFile = new File(logDir + "sendCmd.txt");
        }
        try {
            FileWriter tFileWriter = new FileWriter(logFile, true);
            try {
                // Each line is a 14-digit yyyyMMddHHmmss stamp, a space and the hex bytes, so a
                // command {0x01, 0xab} ends in " 01ab".
                tFileWriter.write(buildTimestamp() + " " + ByteUtils2.bytesToHex(command) + '\n');
            } finally {
                tFileWriter.close();
            }
        } catch (Exception e) {
            LogUtils.e("DJICmdSendStoreUtil", e.getMessage());
        }
    }

    /**
     * Build timestamp by date and time.
     *
     * @return Timestamp.
     */
    private String buildTimestamp() {
        // One Date feeds both formats, so the date and time parts describe the same instant.
        Date now = new Date();
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMdd");
        String strDate = sdfDate.format(now);

        SimpleDateFormat sdfTime = new SimpleDateFormat("HHmmss");
        String strTime = sdfTime.format(now);

        return strDate + strTime;
    }

}
