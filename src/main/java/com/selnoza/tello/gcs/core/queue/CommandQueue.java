/*
 * Bounded FIFO of outgoing ByteWriter packets, filled by CommandSender and by the retry handler.
 * Unlike the byte queue it never drops packets: enqueue blocks while 100 are waiting, and dequeue
 * blocks while it is empty. If interrupted, enqueue loses that packet and dequeue returns null.
 */
package com.selnoza.tello.gcs.core.queue;

import com.selnoza.tello.gcs.core.cmd.ByteWriter;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 命令队列
 */

public class CommandQueue {

    private LinkedBlockingQueue<ByteWriter> queue;

    private static CommandQueue instance;

    public static CommandQueue getInstance() {
        synchronized (CommandQueue.class) {
            if (instance == null) {
                synchronized (CommandQueue.class) {
                    instance = new CommandQueue();
                }
            }
        }
        return instance;
    }

    public CommandQueue() {
        queue = new LinkedBlockingQueue<>(100);
    }

    public void enqueue(ByteWriter packet) {
        try {
            queue.put(packet);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public ByteWriter dequeue() {
        ByteWriter packet = null;
        try {
            packet = queue.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return packet;
    }
}
