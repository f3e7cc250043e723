/*
 * Wraps a ThreadPoolExecutor with a fixed number of daemon threads and an unbounded queue,
 * ordering waiting tasks first-in first-out or newest first.
 */
package com.pelvelor.gm.x.common.task;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A fixed pool of daemon threads. Waiting tasks run first-in first-out, or newest first when fifo
 * is false.
 */
public class TaskExecutor implements Executor {
    /**
     * Shared by all instances so thread names stay distinct: the third thread of the second pool
     * is named task-2-3.
     */
    private static final AtomicInteger POOL_COUNT = new AtomicInteger();
    private final ThreadPoolExecutor pool;

    public TaskExecutor(int poolSize, boolean fifo) {
        final int poolId = POOL_COUNT.incrementAndGet();
        BlockingQueue<Runnable> queue = fifo ? new LinkedBlockingDeque<Runnable>() : new LinkedBlockingDeque<Runnable>() {
            @Override
            public boolean offer(Runnable runnable) {
                // ThreadPoolExecutor queues tasks through offer and workers take from the head, so
                // inserting at the head makes the newest waiting task run next.
                return super.offerFirst(runnable);
            }
        };
        ThreadFactory factory = new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "task-" + poolId + "-" + count.incrementAndGet());
                // Daemon threads do not keep the JVM from exiting.
                thread.setDaemon(true);
                return thread;
            }
        };
        // Core size equals maximum and the queue is unbounded, so the pool never grows past
        // poolSize and never rejects a task.
        pool = new ThreadPoolExecutor(poolSize, poolSize, 30L, TimeUnit.SECONDS, queue, factory);
        // Idle threads, core ones included, end after 30 s and are created again on demand.
        pool.allowCoreThreadTimeOut(true);
    }

    @Override
    public void execute(Runnable command) {
        pool.execute(command);
    }
}
