/*
 * Sets up the receive side of the link by joining the packet handlers into one chain, then
 * starting three background tasks on the shared thread pool. The UDP send task is created first
 * because the receive task is built on its socket. The chain must exist before that because the
 * receive task is handed its head. Incoming packets enter at head and pass along until a handler
 * recognises the command id.
 */
package com.selnoza.tello.gcs.core.cmd;

import com.selnoza.tello.gcs.core.HeartbeatTask;
import com.selnoza.tello.gcs.core.task.CommandReceiveTask;
import com.selnoza.tello.gcs.core.task.ThreadPoolManager;
import com.selnoza.tello.gcs.core.task.UdpSendTask;

/**
 * 命令链
 */
public class CommandChain {

    /**
     * Entry point of the chain; it stays null until init has run.
     */
    public CommandHandler head;

    private UdpSendTask stateHandler;

    private CommandReceiveTask timeoutHandler;

    private HeartbeatTask logHandler;

    public void init() {

        buildChain();

        stateHandler = new UdpSendTask();
        ThreadPoolManager.getInstance().execute(stateHandler);

        // Reads the socket of the send task created just above, so these two steps cannot be
        // swapped.
        timeoutHandler = new CommandReceiveTask(stateHandler.socket, head);
        ThreadPoolManager.getInstance().execute(timeoutHandler);

        logHandler = new HeartbeatTask();
        ThreadPoolManager.getInstance().execute(logHandler);
    }

    /**
     * A packet passes from handler to handler until one matches its cmdId. ForwardCmdHandler sees
     * everything first and, while the debug screen is open, keeps every packet for it.
     */
    private void buildChain() {
        head = new ForwardCmdHandler();
        CommandHandler fileHandler = FileTransferHandler.getInstance();
        head.setNext(fileHandler);

        FlightStatusHandler commonHandler = new FlightStatusHandler();
        fileHandler.setNext(commonHandler);

        AckDispatcher ackHandler = new AckDispatcher();
        commonHandler.setNext(ackHandler);

        NetworkConfigHandler connectHandler = new NetworkConfigHandler();
        ackHandler.setNext(connectHandler);

        PhotoCmdHandler photoHandler = new PhotoCmdHandler();
        connectHandler.setNext(photoHandler);

        TextAckDispatcher textAckHandler = new TextAckDispatcher();
        photoHandler.setNext(textAckHandler);

        ImuCmdHandler imuHandler = new ImuCmdHandler();
        textAckHandler.setNext(imuHandler);

        StatusCmdHandler statusHandler = new StatusCmdHandler();
        imuHandler.setNext(statusHandler);

        ConfigAckCmdHandler configAckHandler = new ConfigAckCmdHandler();
        statusHandler.setNext(configAckHandler);

        StopFlightHandler stopFlightHandler = new StopFlightHandler();
        configAckHandler.setNext(stopFlightHandler);

        FirmwareUpgradeCmd firmwareUpgradeCmd = FirmwareUpgradeCmd.getInstance();
        stopFlightHandler.setNext(firmwareUpgradeCmd);

        DroneLogHandler droneLogHandler = DroneLogHandler.getInstance();
        firmwareUpgradeCmd.setNext(droneLogHandler);

        SmartVideoCmdHandler videoHandler = new SmartVideoCmdHandler();
        // No next handler is set on the video handler here.
        droneLogHandler.setNext(videoHandler);
    }
}
