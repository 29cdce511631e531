/*
 * Runs the program's background work on two kinds of executor. A single-thread scheduler runs
 * periodic tasks. Fixed-size pools, one per QingThreadPoolName, are created on first use and then
 * reused. A task submitted through excuteThreadWithContextAndCallback runs with the caller's
 * QingContext bound to the pool thread, has that context cleared afterwards, and then reports to
 * the callback. Every thread is a daemon, so no pool keeps the JVM running.
 */
package com.dornemex.bos.qing.util;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.thread.ListenableFutureCallback;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The program's shared thread pools.
 */
public class ThreadPoolManage {

    /**
     * Only one thread serves all scheduled tasks, so a slow run delays every other scheduled task.
     */
    private static final ScheduledExecutorService SCHEDULED = Executors.newScheduledThreadPool(1, new ThreadFactory() {
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "qing-scheduled");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * The named pools; each pool's threads are named after it.
     */
    public enum QingThreadPoolName {
        /**
         * At most 4 tasks run at once and 64 more can wait; with 68 already held, the next
         * submission is rejected.
         */
        QING_IO_WORKER_TASK_HANDLER("qing-io-worker", 4, 64);

        private final String poolName;
        private final int threads;
        private final int queueSize;

        QingThreadPoolName(String poolName, int threads, int queueSize) {
            this.poolName = poolName;
            this.threads = threads;
            this.queueSize = queueSize;
        }

        public String getPoolName() {
            return poolName;
        }
    }

    private static final Map<QingThreadPoolName, ThreadPoolExecutor> POOLS = new EnumMap<QingThreadPoolName, ThreadPoolExecutor>(
            QingThreadPoolName.class);

    private ThreadPoolManage() {
    }

    /**
     * Synchronized so that two first callers cannot build two pools for one name; the EnumMap
     * itself is not thread-safe, and this lock guards it.
     */
    private static synchronized ThreadPoolExecutor getPool(final QingThreadPoolName name) {
        ThreadPoolExecutor pool = POOLS.get(name);
        if (pool == null) {
            final AtomicInteger count = new AtomicInteger();
            // Core size equals maximum size and core timeout is not enabled, so the 60-second
            // keep-alive never retires these threads.
            pool = new ThreadPoolExecutor(name.threads, name.threads, 60, TimeUnit.SECONDS,
                    new ArrayBlockingQueue<Runnable>(name.queueSize), new ThreadFactory() {
                        public Thread newThread(Runnable runnable) {
                            // The counter belongs to this pool alone, which gives thread names
                            // such as qing-io-worker-1 and qing-io-worker-2.
                            Thread thread = new Thread(runnable, name.getPoolName() + "-" + count.incrementAndGet());
                            thread.setDaemon(true);
                            return thread;
                        }
                    });
            POOLS.put(name, pool);
        }
        return pool;
    }

    /**
     * Runs the task on the named pool with the context bound to the pool thread, then tells the
     * callback how it ended. A full pool throws RejectedExecutionException.
     */
    public static <T> void excuteThreadWithContextAndCallback(QingThreadPoolName poolName, final QingContext qingContext,
            final Callable<T> task, final ListenableFutureCallback<T> callback) {
        getPool(poolName).execute(new Runnable() {
            public void run() {
                // The context must be bound before the task runs, so that the task can read it;
                // the finally block clears it again, so a reused pool thread does not carry it
                // into the next task.
                QingContext.setCurrent(qingContext);
                T result;
                try {
                    result = task.call();
                } catch (Throwable e) {
                    // Any Throwable, Errors included, goes to onFailure, and the return skips
                    // onSuccess.
                    callback.onFailure(e);
                    return;
                } finally {
                    QingContext.setCurrent(null);
                }
                // This runs after the context has been cleared, and an exception thrown here is
                // not passed to onFailure.
                callback.onSuccess(result);
            }
        });
    }

    /**
     * Runs the task after the delay and then every period.
     */
    public static ScheduledFuture<?> scheduleAtFixRate(Runnable task, long initialDelay, long period, TimeUnit unit) {
        return SCHEDULED.scheduleAtFixedRate(task, initialDelay, period, unit);
    }
}
