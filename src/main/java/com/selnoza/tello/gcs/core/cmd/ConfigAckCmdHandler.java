/*
 * Handles the acknowledgements for command IDs 0x0020 to 0x0024 as one link in a chain of command
 * handlers, and passes every other packet to the next handler. Each acknowledgement is acted on
 * only while its sequence number is still pending in retrySender, and that entry is removed once
 * handled. A repeated or late reply for the same sequence number is therefore ignored. Only the
 * 0x0020 and 0x0024 replies post EventBus events; 0x0021 to 0x0023 just clear the pending entry.
 */
package com.selnoza.tello.gcs.core.cmd;

import com.selnoza.tello.common.utils.ByteUtils;
import com.selnoza.tello.common.utils.LogUtils;
import com.selnoza.tello.community.bean.EventCenter;
import com.selnoza.tello.gcs.ui.bean.SocketPacketEntity;

import org.greenrobot.eventbus.EventBus;

/**
 * 配置状态
 */
class ConfigAckCmdHandler extends CommandHandler {
    @Override
    public void handle(SocketPacketEntity packet) {
        if (packet.cmdId == 0x0020) {
            handleResolutionAck(packet);
        }else if (packet.cmdId == 0x0021) {
            handleAck33(packet);
        }else if (packet.cmdId == 0x0022) {
            handleAck34(packet);
        }else if (packet.cmdId == 0x0023) {
            handleAck35(packet);
        }else if (packet.cmdId == 0x0024) {
            handleEisAck(packet);
        } else {
            getNext().handle(packet);
        }
    }

    /**
     * As with 0x0021 and 0x0023, the status byte is read but both outcomes only remove the pending
     * sequence number.
     */
    private void handleAck34(SocketPacketEntity packet) {
        if (retrySender.isPending(packet.seqNum)) {
            if (packet.data[0] == 0) {

            }
            retrySender.remove(packet.seqNum);
        }
    }

    private void handleAck35(SocketPacketEntity packet) {
        if (retrySender.isPending(packet.seqNum)) {
            if (packet.data[0] == 0) {

            }
            retrySender.remove(packet.seqNum);
        }
    }


    private void handleAck33(SocketPacketEntity packet) {
        if (retrySender.isPending(packet.seqNum)) {
            if (packet.data[0] == 0) {

            }
            retrySender.remove(packet.seqNum);
        }
    }

    private void handleResolutionAck(SocketPacketEntity packet) {
        // Logged before the pending check, so duplicate replies still show up in the log.
        LogUtils.info("应答-设置编码码率 ", ByteUtils.bytesToHex(packet.data));
        if (retrySender.isPending(packet.seqNum)) {
            // Event 241 carries 0 when the status byte is zero and 1 for any other value, so
            // listeners get both success and failure.
            if (packet.data[0] == 0) {
                EventBus.getDefault().post(new EventCenter<>(241, 0));
            }else {
                EventBus.getDefault().post(new EventCenter<>(241, 1));
            }
            retrySender.remove(packet.seqNum);
        }
    }

    private void handleEisAck(SocketPacketEntity packet) {
        LogUtils.info("应答-EIS设置 ", ByteUtils.bytesToHex(packet.data));
        // Only success posts 254; a nonzero status still clears the pending entry, so listeners
        // hear nothing about the failure.
        if (retrySender.isPending(packet.seqNum)) {
            if (packet.data[0] == 0) {
                EventBus.getDefault().post(new EventCenter<>(254));
            }
            retrySender.remove(packet.seqNum);
        }
    }
}
