package com.dornemex.bos.qing.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * The program's shared thread pools.
 */
public class ThreadPoolManage {

    private static final ScheduledExecutorService SCHEDULED = Executors.newScheduledThreadPool(1, new ThreadFactory() {
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "qing-scheduled");
            thread.setDaemon(true);
            return thread;
        }
    });

    private ThreadPoolManage() {
    }

    /**
     * Runs the task after the delay and then every period.
     */
    public static ScheduledFuture<?> scheduleAtFixRate(Runnable task, long initialDelay, long period, TimeUnit unit) {
        return SCHEDULED.scheduleAtFixedRate(task, initialDelay, period, unit);
    }
}
