/*
 * Handles two commands in the handler chain: 0x005a acknowledges a start request and 0x005b
 * carries data. A successful, still-pending start ack replaces imuStatus with a fresh
 * IMUStatusEntity and posts event 506 with the status byte. Data packets are not tied to a pending
 * sequence number and are fed into the current imuStatus.
 */
package com.selnoza.tello.gcs.core.cmd;

import com.selnoza.tello.common.utils.ByteUtils;
import com.selnoza.tello.common.utils.LogUtils;
import com.selnoza.tello.community.bean.EventCenter;
import com.selnoza.tello.gcs.ui.bean.IMUStatusEntity;
import com.selnoza.tello.gcs.ui.bean.SocketPacketEntity;

import org.greenrobot.eventbus.EventBus;

/**
 * 处理IMU相关的命令
 */
class ImuCmdHandler extends CommandHandler {

    /**
     * Accumulates data from successive 0x005b packets until the next successful start ack replaces
     * it.
     */
    private IMUStatusEntity imuStatus = new IMUStatusEntity();

    @Override
    public void handle(SocketPacketEntity packet) {

        if (packet.cmdId == 0x005a) {
            handleImuStart(packet);
        } else if (packet.cmdId == 0x005b) {
            handleImuData(packet);
        }else {
            getNext().handle(packet);
        }
    }

    private void handleImuStart(SocketPacketEntity packet) {
        LogUtils.info(" handleIMUStart ", "入口 " + ByteUtils.bytesToHex(packet.data));
        if (retrySender.isPending(packet.seqNum)) {
            LogUtils.info(" handleIMUStart ", "处理 " + ByteUtils.bytesToHex(packet.data));
            if (packet.data[0] == 0) {
                imuStatus = new IMUStatusEntity(); // a new run starts with no side done
                EventBus.getDefault().post(new EventCenter<>(506, packet.data[0]));
            }
            retrySender.remove(packet.seqNum);
        }
    }

    private void handleImuData(SocketPacketEntity packet) {
        // Packets with a nonzero status byte are dropped without touching imuStatus.
        if (packet.data[0] == 0) {
            imuStatus.setData(packet.data);
        }
    }

}
