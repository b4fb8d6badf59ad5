/*
 * Single entry point for queueing an outgoing packet, with or without retries. Every packet is
 * stamped with command type 7088. When retries are asked for, a retry message keyed by the
 * packet's sequence number is scheduled before the packet is enqueued.
 */
package com.selnoza.tello.gcs.core.sender;

import android.os.Message;

import com.selnoza.tello.gcs.core.queue.CommandQueue;
import com.selnoza.tello.gcs.core.cmd.ByteWriter;

/**
 * 命令发送类
 */

public class CommandSender {

    private static CommandSender instance;

    public static CommandSender getInstance() {
        synchronized (CommandQueue.class) {
            if (instance == null) {
                synchronized (CommandQueue.class) {
                    instance = new CommandSender();
                }
            }
        }
        return instance;
    }

    private CommandRetryHandler retryHandler;
    private CommandQueue commandQueue;

    public CommandSender() {
        this.retryHandler = CommandRetryHandler.getInstance();
        this.commandQueue = CommandQueue.getInstance();
    }

    public void send(ByteWriter packet) {
        sendWithRetry(packet, false);
    }

    public void sendWithRetry(ByteWriter packet, boolean maybeRetry) {
        packet.setCmdType(7088);
        if (maybeRetry) {
            Message message = Message.obtain();
            // The sequence number is the key that remove and isPending match on.
            message.what = packet.getSeqNum();
            message.obj = packet;
            // Scheduled before enqueueing, so the retry already exists by the time the packet can
            // be sent, and an early answer can cancel it.
            retryHandler.scheduleRetry(message);
        }
        commandQueue.enqueue(packet);
    }

}
