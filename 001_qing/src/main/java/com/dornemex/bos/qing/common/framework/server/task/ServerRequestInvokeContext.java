package com.dornemex.bos.qing.common.framework.server.task;

/**
 * The request task a thread is running, so long work can stop when the task is interrupted.
 */
public class ServerRequestInvokeContext {

    private static final ThreadLocal<ServerRequestInvokeContext> CURRENT = new ThreadLocal<ServerRequestInvokeContext>();

    /**
     * The task bound to this thread; null when none is.
     */
    public static ServerRequestInvokeContext get() {
        return CURRENT.get();
    }

    public static void setThreadLocal(ServerRequestInvokeContext context) {
        if (context == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(context);
        }
    }

    /**
     * Throws when the thread running the task has been interrupted.
     */
    public static void staticCheckInterrupt(ServerRequestInvokeContext context) throws InterruptedException {
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException("the request task was interrupted");
        }
    }
}
