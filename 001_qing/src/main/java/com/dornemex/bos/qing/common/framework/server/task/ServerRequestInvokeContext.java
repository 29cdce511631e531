package com.dornemex.bos.qing.common.framework.server.task;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The request task a thread is running, so long work can stop when the task is interrupted. A
 * task belongs to a client page (its progress goes there) and may have relative clients that
 * follow the same task.
 */
public class ServerRequestInvokeContext {

    /**
     * Who checks the health of the task.
     */
    public enum CheckerName {
        RPCServer
    }

    private static final ThreadLocal<ServerRequestInvokeContext> CURRENT = new ThreadLocal<ServerRequestInvokeContext>();

    private final CheckerName checkerName;
    private final String appID;
    private final String clientID;
    private final String callID;
    private final long orderID;
    private final Set<String> relativeClientIDs = new CopyOnWriteArraySet<String>();
    private volatile boolean needCalcCosts = true;

    public ServerRequestInvokeContext(CheckerName checkerName, String appID, String clientID, String callID, long orderID) {
        this.checkerName = checkerName;
        this.appID = appID;
        this.clientID = clientID;
        this.callID = callID;
        this.orderID = orderID;
    }

    public CheckerName getCheckerName() {
        return checkerName;
    }

    public String getAppID() {
        return appID;
    }

    public String getClientID() {
        return clientID;
    }

    public String getCallID() {
        return callID;
    }

    public long getOrderID() {
        return orderID;
    }

    /**
     * The live set of the other clients that follow this task.
     */
    public Set<String> getRelativeClientIDs() {
        return relativeClientIDs;
    }

    public boolean isNeedCalcCosts() {
        return needCalcCosts;
    }

    public void setNeedCalcCosts(boolean needCalcCosts) {
        this.needCalcCosts = needCalcCosts;
    }

    /**
     * Ends the health check of this task.
     */
    public void stopHealthCheck() {
        InvokeHealthCheckTask.removeInvokeContext(this);
    }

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

    public static void removeThreadLocal() {
        CURRENT.remove();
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
