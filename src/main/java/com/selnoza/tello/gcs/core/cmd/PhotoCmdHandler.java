/*
 * Handles the replies for command IDs 0x0025 and 0x0030 to 0x0034 in the handler chain, and passes
 * all other IDs to the next handler. Most of them follow one pattern. The reply is acted on only
 * while its sequence number is pending in retrySender, that entry is then removed, and a zero
 * status byte posts an EventBus event. The events are 242 for 0x0030, 247 for 0x0031, 238 for
 * 0x0032 and 510 for 0x0034. A nonzero status posts nothing but still clears the pending entry, so
 * those failures reach no listener. The 0x0033 reply also only clears its pending entry as far as
 * listeners can see.
 */
package com.selnoza.tello.gcs.core.cmd;

import com.selnoza.tello.common.utils.ByteUtils;
import com.selnoza.tello.common.utils.LogUtils;
import com.selnoza.tello.community.bean.EventCenter;
import com.selnoza.tello.gcs.ui.bean.SocketPacketEntity;

import org.greenrobot.eventbus.EventBus;

class PhotoCmdHandler extends CommandHandler {

    @Override
    public void handle(SocketPacketEntity packet) {
        if (packet.cmdId == 0x0025) {
            handleCmd37(packet);
        } else if (packet.cmdId == 0x0030) {
            handlePhotoResponse(packet);
        } else if (packet.cmdId == 0x0031) {
            handleEvent247(packet);
        } else if (packet.cmdId == 0x0032) {
            handleEvent238(packet);
        } else if (packet.cmdId == 0x0033) {
            handleCmd51(packet);
        } else if (packet.cmdId == 0x0034) {
            handleEvent510(packet);
        } else {
            getNext().handle(packet);
        }
    }


    private void handleCmd51(SocketPacketEntity packet) {
        if (retrySender.isPending(packet.seqNum)) {
            if (packet.data[0] == 0) {
                byte[] storage_r = ByteUtils.copyOfRange(packet.data, 1, 2);
                int storage = ByteUtils.bytesToShort(storage_r);
            }
            retrySender.remove(packet.seqNum);
        }
    }

    private void handleEvent510(SocketPacketEntity packet) {
        if (retrySender.isPending(packet.seqNum)) {
            if (packet.data[0] == 0) {
                EventBus.getDefault().post(new EventCenter<>(510));
            }
            retrySender.remove(packet.seqNum);
        }
    }

    private void handleEvent238(SocketPacketEntity packet) {
        if (retrySender.isPending(packet.seqNum)) {
            if (packet.data[0] == 0) {
                EventBus.getDefault().post(new EventCenter<>(238));
            }
            retrySender.remove(packet.seqNum);
        }
    }

    private void handleEvent247(SocketPacketEntity packet) {
        if (retrySender.isPending(packet.seqNum)) {
            if (packet.data[0] == 0) {
                EventBus.getDefault().post(new EventCenter<>(247));
            }
            retrySender.remove(packet.seqNum);
        }
    }

    private void handlePhotoResponse(SocketPacketEntity packet) {
        // Logged before the pending check, so replies already handled or never pending still
        // appear in the log.
        LogUtils.info("应答-拍照 入口", ByteUtils.bytesToHex(packet.data));
        if (retrySender.isPending(packet.seqNum)) {
            LogUtils.info("应答-拍照 处理", ByteUtils.bytesToHex(packet.data));
            if (packet.data[0] == 0) {
                EventBus.getDefault().post(new EventCenter<>(242));
            }
            retrySender.remove(packet.seqNum);
        }
    }

    private void handleCmd37(SocketPacketEntity packet) {
        // Not gated on a pending sequence number, unlike the acks above.
        if (packet.data[0] == 0) {
        }
    }
}
