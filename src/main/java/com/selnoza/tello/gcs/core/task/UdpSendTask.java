/*
 * Owns the UDP socket used for commands. The constructor binds it to the first port from 6525
 * upward that works. run() takes ByteWriter objects from the CommandQueue singleton and sends each
 * one's buffer to the drone host. The host comes from the tello.drone.host system property, with a
 * built-in default, and the port is read again for every packet. close() sets stopped, drops the
 * queue reference, and closes and nulls the socket.
 */
package com.selnoza.tello.gcs.core.task;

import com.selnoza.tello.common.utils.CommandLogger;
import com.selnoza.tello.common.utils.LogUtils;
import com.selnoza.tello.gcs.core.LoopThread;
import com.selnoza.tello.gcs.core.cmd.ByteWriter;
import com.selnoza.tello.gcs.core.queue.CommandQueue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class UdpSendTask extends LoopThread {
    public DatagramSocket socket = null;
    private String droneAddress = System.getProperty("tello.drone.host", "192.168.10.1");
    private CommandQueue commandProvider;

    public UdpSendTask() {
        commandProvider = CommandQueue.getInstance();
        bindSocket(6525);
    }

    /**
     * This method calls itself: on failure the socket stays null and the next port is tried (6525
     * busy, then 6526, and so on) until one binds. If the socket is created but
     * setReceiveBufferSize throws, the socket is kept with its default buffer size and no other
     * port is tried.
     */
    private void bindSocket(int port) {
        try {
            socket = new DatagramSocket(port);
            socket.setReceiveBufferSize(8196);
        } catch (SocketException e1) {
            LogUtils.log("ZOUdpSendTask" + e1.getMessage());
        } catch (Exception e) {
            if (LogUtils.isDebug) {
                e.printStackTrace();
            }
        }

        // try the next port when binding failed
        if (socket == null) {
            bindSocket(++port);
        }

    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
        // One DatagramPacket is reused. setData replaces its buffer and sets the length to each
        // command's full buffer.
        DatagramPacket packet = new DatagramPacket(new byte[1], 1);
        InetAddress address = null;
        try {
            // If this lookup fails, the address stays null and is resolved again inside the loop
            // before each send.
            address = InetAddress.getByName(droneAddress);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        packet.setAddress(address);

        while (!stopped) {
            try {

                // Each dequeued writer's whole buffer is sent to the drone's port (8889 unless
                // the tello.drone.port property says otherwise), and then the same bytes are logged.
                ByteWriter writer = commandProvider.dequeue();
                if (packet.getAddress() == null) {
                    packet.setAddress(InetAddress.getByName(droneAddress));
                }
                packet.setPort(Integer.getInteger("tello.drone.port", 8889));
                packet.setData(writer.getBuffer());
                socket.send(packet);
                CommandLogger.getInstance().appendCommandLog(writer.getBuffer());

            } catch (Exception e) {
                if (LogUtils.isDebug) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void close() {
        // Nulling commandProvider and closing the socket make any dequeue or send still in
        // progress fail. That exception is caught in run, and the loop then exits because stopped
        // is set.
        stopped = true;
        commandProvider = null;
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }
}
