/*
 * Holds a process-wide bounded queue of byte-array frames, at most 35 deep, shared through the
 * lazily created getInstance; clear empties it.
 */
package com.selnoza.tello.gcs.engine.video;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 待解码帧队列
 */

public class FrameQueue {
    public final int capacity = 35;
    public volatile LinkedBlockingQueue<byte[]> frameQueue = new LinkedBlockingQueue<byte[]>(capacity);

    public static FrameQueue instance;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized FrameQueue getInstance() {
        if (instance == null) {
            instance = new FrameQueue();
        }
        return instance;
    }

    public FrameQueue() {
    }

    /**
     * 清空队列
     * */
    public void clear() {
        if (frameQueue != null) {
            frameQueue.clear();
        }
    }
}
