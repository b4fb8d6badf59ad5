/*
 * Process-wide holder for executors, created lazily through SingletonHolder on the first
 * getInstance call. execute sends work to a fixed pool of 10 threads whose unbounded queue holds
 * any tasks beyond that. executeCached sends work to a cached pool that adds threads as needed.
 * The worker and cached shutdown methods shut their pool down and null the field. The next execute
 * or executeCached then builds a new pool, so work can still be submitted after a shutdown.
 */
package com.selnoza.tello.gcs.core.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池管理器
 */
public class ThreadPoolManager {
    private ThreadPoolExecutor workerPool = createWorkerPool();
    private ExecutorService cachedPool = createCachedPool();
    private ScheduledExecutorService scheduledPool = createScheduledPool();
    private ScheduledExecutorService timerPool = createTimerPool();

    private static class SingletonHolder {
        private static final ThreadPoolManager instance = new ThreadPoolManager();
    }

    public static ThreadPoolManager getInstance() {
        return SingletonHolder.instance;
    }

    private ThreadPoolExecutor createWorkerPool() {
        return new ThreadPoolExecutor(10, 10, 0,
                TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    }

    private ExecutorService createCachedPool() {
        return Executors.newCachedThreadPool();
    }

    private ScheduledExecutorService createScheduledPool() {
        return Executors.newScheduledThreadPool(3);
    }

    private ScheduledExecutorService createTimerPool() {
        return Executors.newScheduledThreadPool(3);
    }


    /**
     * The method is synchronized so that a concurrent shutdownWorkerPool cannot null the pool
     * between the null check and the execute call.
     */
    public synchronized void execute(Runnable runnable) {
        if (workerPool == null) {
            workerPool = createWorkerPool();
        }
        workerPool.execute(runnable);
    }

    public synchronized void executeCached(Runnable runnable) {
        if (cachedPool == null) {
            cachedPool = createCachedPool();
        }
        cachedPool.execute(runnable);
    }

    /**
     * ThreadPoolExecutor.remove only drops a task that is still waiting in the queue. A task that
     * is already running keeps running.
     */
    public synchronized void removeTask(Runnable runnable) {
        if (workerPool != null) {
            workerPool.remove(runnable);
        }
    }

    public synchronized void shutdownWorkerPool() {
        if (workerPool != null) {
            // shutdown lets queued and running tasks finish but accepts no new ones. Because the
            // field is nulled, a later execute goes to a fresh pool.
            workerPool.shutdown();
            workerPool = null;
        }
    }

    public synchronized void shutdownCachedPool() {
        if (cachedPool != null) {
            cachedPool.shutdown();
            cachedPool = null;
        }
    }

    public void shutdownTimerPool() {
        if (timerPool != null) {
            timerPool.shutdown();
            timerPool = null;
        }
    }
}
