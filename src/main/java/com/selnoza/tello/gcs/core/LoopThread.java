package com.selnoza.tello.gcs.core;

import java.io.Closeable;
import java.io.IOException;

/**
 * A task that loops on a worker thread until close() sets stopped.
 */
public abstract class LoopThread implements Runnable, Closeable {

    protected volatile boolean stopped = false;

    @Override
    public abstract void close() throws IOException;
}
