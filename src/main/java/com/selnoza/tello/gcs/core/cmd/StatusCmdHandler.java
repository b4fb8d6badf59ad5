/*
 * Claims command 0x0041 from the handler chain without acting on it beyond reading its status
 * byte, and passes every other command to the next handler.
 */
package com.selnoza.tello.gcs.core.cmd;

import com.selnoza.tello.gcs.ui.bean.SocketPacketEntity;

class StatusCmdHandler extends CommandHandler {

    @Override
    public void handle(SocketPacketEntity packet) {
        if (packet.cmdId == 0x0041) {
            handleCmd65(packet);
        } else {
            getNext().handle(packet);
        }
    }

    private void handleCmd65(SocketPacketEntity packet) {
        if (packet.data[0] == 0) {
        }
    }
}
