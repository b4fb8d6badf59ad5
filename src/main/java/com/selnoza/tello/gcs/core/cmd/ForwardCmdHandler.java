package com.selnoza.tello.gcs.core.cmd;

import com.selnoza.tello.common.aircraft.AppState;
import com.selnoza.tello.community.bean.EventCenter;
import com.selnoza.tello.gcs.ui.bean.SocketPacketEntity;

import org.greenrobot.eventbus.EventBus;

public class ForwardCmdHandler extends CommandHandler {
    @Override
    public void handle(SocketPacketEntity socketPacket) {
        // First in the chain. While the debug screen is open every packet is posted as 230 and
        // stops here, so no later handler sees it.
        if (AppState.debugTestMode) {
            EventBus.getDefault().post(new EventCenter<>(230, socketPacket));//透传广播
        } else {
            getNext().handle(socketPacket);
        }
    }
}
