/*
 * Consumes cmdIds 67 and 68, reading their non-empty payloads as UTF-8 text, and passes every
 * other packet to the next handler.
 */
package com.selnoza.tello.gcs.core.cmd;

import com.selnoza.tello.common.utils.ByteUtils2;
import com.selnoza.tello.gcs.ui.bean.SocketPacketEntity;

class TextAckDispatcher extends CommandHandler {

    @Override
    public void handle(SocketPacketEntity entity) {
        if (entity.cmdId == 68) {
            onTextAck68(entity);
        } else if (entity.cmdId == 67) {
            onTextAck67(entity);
        } else {
            getNext().handle(entity);
        }
    }

    private void onTextAck67(SocketPacketEntity entity) {
        // A null or empty payload is skipped, so the conversion is never attempted on it.
        if (entity.data != null && entity.data.length > 0) {
            ByteUtils2.bytesToString(entity.data, "UTF-8");
        }
    }

    private void onTextAck68(SocketPacketEntity entity) {
        if (entity.data != null && entity.data.length > 0) {
            ByteUtils2.bytesToString(entity.data, "UTF-8");
        }
    }
}
