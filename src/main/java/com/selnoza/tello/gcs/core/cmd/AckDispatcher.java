/*
 * Acknowledgement stage of a packet handler chain: handle matches a packet's cmdId against
 * thirteen acknowledged command ids and passes any other packet on through getNext. Every ack
 * routine follows one pattern. It acts only while retrySender reports the packet's seqNum as
 * pending, reads the status from the first payload byte, and calls retrySender.remove for that
 * seqNum inside the same check. Four routines turn that status into an EventBus post; the others
 * only clear the pending entry, some after logging.
 */
package com.selnoza.tello.gcs.core.cmd;

import com.selnoza.tello.common.utils.ByteUtils2;
import com.selnoza.tello.common.utils.LogUtils;
import com.selnoza.tello.community.bean.EventCenter;
import com.selnoza.tello.gcs.ui.bean.SocketPacketEntity;

import org.greenrobot.eventbus.EventBus;

/**
 * Package-private; the getNext and retrySender used below come from CommandHandler.
 */
class AckDispatcher extends CommandHandler {

    @Override
    public void handle(SocketPacketEntity entity) {
        // Ids are compared one by one in this order. A matched id is handled here and never
        // forwarded; only an unmatched one reaches getNext().handle.
        if (entity.cmdId == 84) {
            onTakeOffAck(entity);
        } else if (entity.cmdId == 85) {
            onLandAck(entity);
        } else if (entity.cmdId == 82) {
            onSilentAck82(entity);
        } else if (entity.cmdId == 83) {
            onSilentAck83(entity);
        } else if (entity.cmdId == 88) {
            onStateAck(entity);
        } else if (entity.cmdId == 4181) {
            onLowBatteryAck(entity);
        } else if (entity.cmdId == 4184) {
            onSetAttitudeAck(entity);
        } else if (entity.cmdId == 89) {
            onSilentAck89(entity);
        } else if (entity.cmdId == 92) {
            onFlipAck(entity);
        } else if (entity.cmdId == 93) {
            onThrowFlyAck(entity);
        } else if (entity.cmdId == 94) {
            onPalmLandAck(entity);
        } else if (entity.cmdId == 4180) {
            onCalibrateAck(entity);
        } else if (entity.cmdId == 55) {
            onPhotoQualityAck(entity);
        } else {
            getNext().handle(entity);
        }
    }

    private void onPhotoQualityAck(SocketPacketEntity entity) {
        // The entry log runs before the pending check, so acks for sequence numbers no longer
        // tracked are still logged, though nothing else happens for them.
        LogUtils.log("应答-切换JPEG照片质量-入口:", ByteUtils2.bytesToHex(entity.data) + "||order " + entity.seqNum);
        // The pending check ties the ack to a request that retrySender still tracks. Without it,
        // every ack of this id, tracked or not, would reach the status handling.
        if (retrySender.isPending(entity.seqNum)) {
            LogUtils.log("应答-切换JPEG照片质量-处理:", ByteUtils2.bytesToHex(entity.data));
            if (entity.data[0] == 0) { //TODO 应答状态

            }
            retrySender.remove(entity.seqNum);
        }
    }

    /**
     * Same log, check and remove sequence as the photo-quality ack, keyed on cmdId 4180.
     */
    private void onCalibrateAck(SocketPacketEntity entity) {
        LogUtils.log("应答-重心/奖平面校准-入口:", ByteUtils2.bytesToHex(entity.data) + "||order " + entity.seqNum);
        if (retrySender.isPending(entity.seqNum)) {
            LogUtils.log("应答-重心/奖平面校准-处理:", ByteUtils2.bytesToHex(entity.data));
            if (entity.data[0] == 0) {  //TODO 应答状态

            }
            retrySender.remove(entity.seqNum);
        }
    }

    private void onPalmLandAck(SocketPacketEntity entity) {
        LogUtils.log("应答-掌上降落-入口:", ByteUtils2.bytesToHex(entity.data) + "||order " + entity.seqNum);
        if (retrySender.isPending(entity.seqNum)) {
            LogUtils.log("应答-掌上降落-处理:", ByteUtils2.bytesToHex(entity.data));
            if (entity.data[0] == 0) { //TODO 应答状态

            }
            retrySender.remove(entity.seqNum);
        }
    }

    private void onThrowFlyAck(SocketPacketEntity entity) {
        LogUtils.log("应答-抛飞-入口:", ByteUtils2.bytesToHex(entity.data) + "||order " + entity.seqNum);
        if (retrySender.isPending(entity.seqNum)) {
            LogUtils.log("应答-抛飞-处理:", ByteUtils2.bytesToHex(entity.data));
            if (entity.data[0] == 0) {  //TODO 应答状态

            }
            retrySender.remove(entity.seqNum);
        }
    }

    /**
     * No logging: a pending seqNum is simply removed, as in the handlers for ids 82 and 83.
     */
    private void onSilentAck89(SocketPacketEntity entity) {
        if (retrySender.isPending(entity.seqNum)) {
            if (entity.data[0] == 0) { //TODO 应答状态

            }
            retrySender.remove(entity.seqNum);
        }
    }

    /**
     * Posts event 240 with 0 for a zero status byte and 1 for any other value, e.g. 0x02 posts 1;
     * a seqNum that is not pending posts nothing.
     */
    private void onStateAck(SocketPacketEntity entity) {
        if (retrySender.isPending(entity.seqNum)) {
            if (entity.data[0] == 0) {
                EventBus.getDefault().post(new EventCenter<>(240, 0));
            } else {
                EventBus.getDefault().post(new EventCenter<>(240, 1));
            }
            retrySender.remove(entity.seqNum);
        }
    }

    /**
     * Same 0/1 mapping, on event 270. The entry log carries no seqNum and runs before the pending
     * check, so ignored acks appear in the log too.
     */
    private void onLowBatteryAck(SocketPacketEntity entity) {
        LogUtils.log("应答-低电量阈值-入口:", ByteUtils2.bytesToHex(entity.data));
        if (retrySender.isPending(entity.seqNum)) {
            LogUtils.log("应答-低电量阈值-处理:", "");
            if (entity.data[0] == 0) {
                EventBus.getDefault().post(new EventCenter<>(270, 0));
            } else {
                EventBus.getDefault().post(new EventCenter<>(270, 1));
            }
            retrySender.remove(entity.seqNum);
        }
    }

    private void onSetAttitudeAck(SocketPacketEntity entity) {
        LogUtils.log("应答-设置姿态角-入口:", ByteUtils2.bytesToHex(entity.data));
        if (retrySender.isPending(entity.seqNum)) {
            LogUtils.log("应答-设置姿态角-处理:", ByteUtils2.bytesToHex(entity.data));
            if (entity.data[0] == 0) { //TODO 应答状态

            }
            retrySender.remove(entity.seqNum);
        }
    }

    /**
     * Unlike the take-off ack, only a zero status posts anything (event 234, with a null payload);
     * a nonzero status just clears the pending entry.
     */
    private void onLandAck(SocketPacketEntity entity) {
        LogUtils.log("应答-一键降落-入口:", ByteUtils2.bytesToHex(entity.data) + "||order " + entity.seqNum);
        if (retrySender.isPending(entity.seqNum)) {
            LogUtils.log("应答-一键降落-处理:", ByteUtils2.bytesToHex(entity.data));
            if (entity.data[0] == 0) {
                EventBus.getDefault().post(new EventCenter<>(234, null));
            }
            retrySender.remove(entity.seqNum);
        }
    }

    /**
     * Event 232 carries 0 for a zero status byte and 1 otherwise, so subscribers get an outcome
     * for every pending take-off ack.
     */
    private void onTakeOffAck(SocketPacketEntity entity) {
        LogUtils.log("应答-一键起飞-入口:", ByteUtils2.bytesToHex(entity.data) + "||order " + entity.seqNum);
        if (retrySender.isPending(entity.seqNum)) {
            LogUtils.log("应答-一键起飞-处理:", ByteUtils2.bytesToHex(entity.data));
            if (entity.data[0] == 0) {
                EventBus.getDefault().post(new EventCenter<>(232, 0));
            } else {
                EventBus.getDefault().post(new EventCenter<>(232, 1));
            }
            retrySender.remove(entity.seqNum);
        }
    }

    private void onSilentAck82(SocketPacketEntity entity) {
        if (retrySender.isPending(entity.seqNum)) {
            if (entity.data[0] == 0) { //TODO 应答状态

            }
            retrySender.remove(entity.seqNum);
        }
    }

    private void onSilentAck83(SocketPacketEntity entity) {
        if (retrySender.isPending(entity.seqNum)) {
            if (entity.data[0] == 0) { //TODO 应答状态

            }
            retrySender.remove(entity.seqNum);
        }
    }

    /**
     * Logs only the seqNum, not the payload, before the pending check.
     */
    private void onFlipAck(SocketPacketEntity entity) {
        LogUtils.log("应答-翻跟头-入口 order ", entity.seqNum + "");
        if (retrySender.isPending(entity.seqNum)) {
            LogUtils.logMessage("应答-翻跟头-处理 order ");
            if (entity.data[0] == 0) { //TODO 应答状态

            }
            retrySender.remove(entity.seqNum);
        }
    }
}
