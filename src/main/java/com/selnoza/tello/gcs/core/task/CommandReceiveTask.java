/*
 * Loop that reads command datagrams from the given socket, parses each one with a
 * CommandPacketParser and passes every packet that parses to the CommandHandler. One 4096-byte
 * buffer and DatagramPacket are reused for all receives. That works because the parser copies the
 * payload out before the next receive. close() only sets stopped, so a thread blocked in receive
 * waits until a datagram arrives or the socket fails.
 */
package com.selnoza.tello.gcs.core.task;

import com.selnoza.tello.common.utils.LogUtils;
import com.selnoza.tello.gcs.core.CommandPacketParser;
import com.selnoza.tello.gcs.core.LoopThread;
import com.selnoza.tello.gcs.core.cmd.CommandHandler;
import com.selnoza.tello.gcs.ui.bean.SocketPacketEntity;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

/**
 * 接收指令数据
 */
public class CommandReceiveTask extends LoopThread {
    private DatagramSocket socket = null;
    private CommandHandler commandDispatcher;

    public CommandReceiveTask(DatagramSocket socket, CommandHandler commandDispatcher) {
        this.socket = socket;
        this.commandDispatcher = commandDispatcher;
    }

    @Override
    public void run() {

        byte[] buffer = new byte[4096];
        CommandPacketParser parser = new CommandPacketParser();
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        while (!stopped) {
            try {
                socket.receive(packet);
                SocketPacketEntity parse = parser.parse(packet.getData(), packet.getLength());
                if (parse != null)
                    commandDispatcher.handle(parse);
            } catch (Exception e) {
                // Any exception, including one thrown by the handler, is logged, and the loop goes
                // on to the next datagram.
                LogUtils.error("Exception", e.getMessage());
            }

        }
    }

    @Override
    public void close() {
        stopped = true;
    }

}
