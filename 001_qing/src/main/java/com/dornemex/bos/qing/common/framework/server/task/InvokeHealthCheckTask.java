package com.dornemex.bos.qing.common.framework.server.task;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The request tasks whose health is being checked: a task is added when its long work starts and
 * removed when it stops.
 */
public class InvokeHealthCheckTask {

    private static final Set<ServerRequestInvokeContext> CONTEXTS = new CopyOnWriteArraySet<ServerRequestInvokeContext>();

    public static void addInvokeContext(ServerRequestInvokeContext context) {
        CONTEXTS.add(context);
    }

    static void removeInvokeContext(ServerRequestInvokeContext context) {
        CONTEXTS.remove(context);
    }

    /**
     * Whether the task is still being checked, i.e. its work has not stopped.
     */
    public static boolean isChecked(ServerRequestInvokeContext context) {
        return CONTEXTS.contains(context);
    }
}
