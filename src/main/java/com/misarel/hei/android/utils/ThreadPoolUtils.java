/*
 * Runs background work on one lazily created, process-wide executor: getInstance builds the pool
 * on first use, and execute hands tasks to it while ignoring null. Tasks beyond the fixed thread
 * count wait in an unbounded queue.
 */
package com.misarel.hei.android.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * SDK 后台任务线程池（单例）。Tasks run on a small pool of daemon threads; idle threads end after
 * 60 seconds.
 */
public class ThreadPoolUtils {

    /**
     * The processor count is clamped into 2..4, so one core gives 2 threads and eight cores give
     * 4.
     */
    private static final int POOL_SIZE = Math.max(2, Math.min(4, Runtime.getRuntime().availableProcessors()));

    /**
     * Volatile, so the double-checked read in getInstance sees a fully built instance.
     */
    private static volatile ThreadPoolUtils instance;

    private final ExecutorService executor;

    private ThreadPoolUtils() {
        final AtomicInteger count = new AtomicInteger();
        ThreadPoolExecutor pool = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r, "HeSDK-pool-" + count.incrementAndGet());
                        thread.setDaemon(true);
                        return thread;
                    }
                });
        // Lets even core threads end after 60 idle seconds, so an idle pool holds no threads.
        pool.allowCoreThreadTimeOut(true);
        executor = pool;
    }

    public static ThreadPoolUtils getInstance() {
        if (instance == null) {
            synchronized (ThreadPoolUtils.class) {
                if (instance == null) {
                    instance = new ThreadPoolUtils();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        if (runnable != null) {
            executor.execute(runnable);
        }
    }
}
