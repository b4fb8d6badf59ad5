/*
 * Writes the flight log that the drone streams back into a local file. Command 4176 opens a new
 * log file and writes the header, 4177 appends log data and 4178 appends a config block; any other
 * id goes to the next handler. Header and config packets are answered through the send manager
 * with values read from the packet, and data packets get no answer.
 */
package com.selnoza.tello.gcs.core.cmd;

import com.selnoza.tello.common.base.MyApplication;
import com.selnoza.tello.common.utils.ByteUtils2;
import com.selnoza.tello.common.utils.DroneLogger;
import com.selnoza.tello.common.utils.LogUtils;
import com.selnoza.tello.gcs.ui.bean.SocketPacketEntity;

/**
 * 飞行日志的处理
 */
public class DroneLogHandler extends CommandHandler {

    /**
     * Holder idiom: the instance is created on the first getInstance call, and the chain links
     * this same object.
     */
    private static class Holder {
        private static DroneLogHandler INSTANCE = new DroneLogHandler();
    }

    public static DroneLogHandler getInstance() {
        return Holder.INSTANCE;
    }

    private DroneLogHandler() {
    }

    @Override
    public void handle(SocketPacketEntity packet) {
        if (packet.cmdId == 4176) {
            // 写文件头
            handleWriteHeader(packet);
        } else if (packet.cmdId == 4177) {
            // 写日志数据
            handleWriteData(packet);
        } else if (packet.cmdId == 4178) {
            // 写配置
            handleWriteConfig(packet);
        } else {
            getNext().handle(packet);
        }
    }

    private void handleWriteHeader(SocketPacketEntity packet) {
        // Packets with null or too-short data are logged and dropped here, not forwarded down the
        // chain.
        if (!hasMinLength(packet, 3)) {
            return;
        }
        short order = ByteUtils2.bytesToShort(ByteUtils2.copyOfRange(packet.data, 0, 2));
        // The new file is created before the header is written, so each header starts its own log.
        DroneLogger.getInstance().createLogFile();
        byte[] fileHeader = ByteUtils2.copyOfRange(packet.data, 3, packet.data.length - 3);
        LogUtils.e("ZOHandleDroneLog ", " 写文件头 seqNum " + order + "||head " + ByteUtils2.bytesToHex(fileHeader));
        DroneLogger.getInstance().writeLog(fileHeader);
        // Echoes the order value back to the drone.
        MyApplication.getInstance().cmdSendManager.setShortParam(order);
    }

    private void handleWriteData(SocketPacketEntity packet) {
        if (!hasMinLength(packet, 1)) {
            return;
        }
        LogUtils.e("ZOHandleDroneLog ", " 写数据 " + ByteUtils2.bytesToHex(packet.data) + " order " + packet.seqNum);
        byte[] logData = ByteUtils2.copyOfRange(packet.data, 1, packet.data.length - 1);
        DroneLogger.getInstance().writeLog(logData);
    }

    private void handleWriteConfig(SocketPacketEntity packet) {
        if (!hasMinLength(packet, 8)) {
            return;
        }
        short order = ByteUtils2.bytesToShort(ByteUtils2.copyOfRange(packet.data, 1, 2));
        int codeNum = ByteUtils2.bytesToInt(ByteUtils2.copyOfRange(packet.data, 3, 4));
        byte[] config = ByteUtils2.copyOfRange(packet.data, 8, packet.data.length - 8);
        LogUtils.e("ZOHandleDroneLog ", " 写配置 seqNum " + order + "||codeNum " + codeNum +
                "||config " + ByteUtils2.bytesToHex(config));
        DroneLogger.getInstance().writeLog(config);
        // Answers with both the order value and codeNum read from this packet.
        MyApplication.getInstance().cmdSendManager.setShortIntParam(order, codeNum);
    }

    private boolean hasMinLength(SocketPacketEntity packet, int minLength) {
        if (packet.data == null || packet.data.length < minLength) {
            LogUtils.e("ZOHandleDroneLog ", " packet too short, cmdId " + packet.cmdId);
            return false;
        }
        return true;
    }

}
