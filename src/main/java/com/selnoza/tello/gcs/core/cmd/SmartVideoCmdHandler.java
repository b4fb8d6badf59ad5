/*
 * Handles smart-video replies in the handler chain and logs every incoming packet's command ID,
 * data bytes, type, sequence number and version at debug level first. 0x1053 is an ack whose
 * success posts 271 or 272 depending on AppState.smartModeActive. 0x0080 only clears its pending
 * sequence number. 0x0081 is a status push that is decoded into three fields, stored in AppState
 * and modeInfo, posted as event 269 and answered with requestStatus. The dispatched handlers index
 * data[0], so a packet with empty data for these IDs would throw.
 */
package com.selnoza.tello.gcs.core.cmd;

import com.selnoza.tello.common.aircraft.AppState;
import com.selnoza.tello.common.base.MyApplication;
import com.selnoza.tello.common.utils.ByteUtils;
import com.selnoza.tello.common.utils.LogUtils;
import com.selnoza.tello.community.bean.EventCenter;
import com.selnoza.tello.gcs.ui.bean.SocketPacketEntity;

import org.greenrobot.eventbus.EventBus;

class SmartVideoCmdHandler extends CommandHandler {
    /**
     * A single array is reused for every 269 event, so a listener that keeps the reference sees it
     * overwritten by the next 0x0081 push.
     */
    int[] modeInfo = new int[3];

    @Override
    public void handle(SocketPacketEntity packet) {
        LogUtils.debug("TAGE", "packetcmdId=" + packet.cmdId);
        // The null check guards only this logging loop; the handlers below still read data[0].
        for (int i = 0; packet.data != null && i < packet.data.length; i++) {
            LogUtils.debug("TAGE", "packetdata=" + packet.data[i]);
        }
        LogUtils.debug("TAGE", "packet=" + packet.pacType);
        LogUtils.debug("TAGE", "packet=" + packet.seqNum);
        LogUtils.debug("TAGE", "packet=" + packet.version);

        if (packet.cmdId == 0x1053) {
            handleCmd4179(packet);
        } else if (packet.cmdId == 0x0080) {
            handleCmd128(packet);
        } else if (packet.cmdId == 0x0081) {
            handleCmd129(packet);
        } else if (getNext() != null) {
            // last in the chain: a packet no handler claims ends here
            getNext().handle(packet);
        }
    }

    private void handleCmd4179(SocketPacketEntity packet) {
        LogUtils.info("应答-小黄人 入口 ", ByteUtils.bytesToHex(packet.data) + " order " + packet.seqNum);
        if (retrySender.isPending(packet.seqNum)) {
            LogUtils.info("应答-小黄人 处理 ", ByteUtils.bytesToHex(packet.data) + " order " + packet.seqNum);
            if (packet.data[0] == 0) {
                // The event is chosen by AppState.smartModeActive at the time the ack arrives, not
                // by the reply contents.
                if (AppState.smartModeActive) {
                    EventBus.getDefault().post(new EventCenter<>(271));
                } else {
                    EventBus.getDefault().post(new EventCenter<>(272));
                }
            }
            retrySender.remove(packet.seqNum);
        }
    }

    private void handleCmd128(SocketPacketEntity packet) {
        LogUtils.debug("应答-智拍开始/结束 ", ByteUtils.bytesToHex(packet.data) + " order " + packet.seqNum);
        // The status byte has no effect; only the pending entry is removed.
        if (retrySender.isPending(packet.seqNum)) {
            if (packet.data[0] == 0) {
            }

            retrySender.remove(packet.seqNum);
        }
    }

    /**
     * Not gated on a pending sequence number. Every push updates smartVideoExitMode, posts 269 and
     * is answered with requestStatus.
     */
    private void handleCmd129(SocketPacketEntity packet) {
        LogUtils.debug("应答-智拍进入/退出 ", ByteUtils.bytesToHex(packet.data) + " order " + packet.seqNum);
        // status byte: bits 0-2 exit mode, bits 3-4 mode, bits 5-7 video mode
        int exitMode = packet.data[0] & 0x07;
        int mode = (packet.data[0] >> 3) & 0x03;
        int videoMode = (packet.data[0] >> 5) & 0x07;
        AppState.smartVideoExitMode = exitMode;
        LogUtils.debug("应答-智拍进入/退出 ", "exitMode " + exitMode + "||mode " + mode + "||videoMode " + videoMode);
        modeInfo[0] = exitMode;
        modeInfo[1] = mode;
        modeInfo[2] = videoMode;
        EventBus.getDefault().post(new EventCenter<>(269, modeInfo));
        // Each push triggers a fresh status request, so repeated pushes produce repeated requests.
        MyApplication.getInstance().cmdSendManager.requestStatus();
    }
}
