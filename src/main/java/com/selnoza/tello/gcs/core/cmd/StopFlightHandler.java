/*
 * Catches cmdId 70 and answers it by asking cmdSendManager to sync time, while any other packet
 * moves on to the next handler.
 */
package com.selnoza.tello.gcs.core.cmd;

import com.selnoza.tello.common.base.MyApplication;
import com.selnoza.tello.gcs.ui.bean.SocketPacketEntity;

class StopFlightHandler extends CommandHandler {

    @Override
    public void handle(SocketPacketEntity packetEntity) {

        if (packetEntity.cmdId == 70) {

            stopFlight();

        } else {
            getNext().handle(packetEntity);
        }
    }

    private void stopFlight() {
        MyApplication.getInstance().cmdSendManager.syncTime();
    }

}
