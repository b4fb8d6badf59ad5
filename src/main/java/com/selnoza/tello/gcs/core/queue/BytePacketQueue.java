/*
 * Bounded FIFO of raw byte packets. When 35 packets are waiting, enqueue throws the whole backlog
 * away before adding the new one, so producers never block and fresh data wins over old. dequeue
 * blocks until a packet arrives and returns null if interrupted.
 */
package com.selnoza.tello.gcs.core.queue;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 字节数组队列
 */

public class BytePacketQueue {

    public LinkedBlockingQueue<byte[]> queue;

    private static BytePacketQueue instance;


    public static BytePacketQueue getInstance() {
        synchronized (BytePacketQueue.class) {
            if (instance == null) {
                synchronized (BytePacketQueue.class) {
                    instance = new BytePacketQueue();
                }
            }
        }
        return instance;
    }


    /**
     * Field initializers run before the constructor body, so the queue below is created with this
     * value.
     */
    public final int capacity = 35;

    public BytePacketQueue() {
        queue = new LinkedBlockingQueue<>(capacity);
    }

    public void enqueue(byte[] packet) {
        if (queue.size() >= capacity) {
            queue.clear();
        }
        queue.offer(packet);
    }

    public byte[] dequeue() {
        byte[] packet = null;
        try {
            packet = queue.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return packet;
    }

    public void clear() {
        if (null != queue) {
            queue.clear();
        }
    }
}
