package com.dornemex.bos.qing.schedule;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * The program's schedule engine on a java.util.concurrent scheduler, started and stopped with the
 * server.
 */
public class ScheduleEngine implements IScheduleEngine {

    private ScheduledExecutorService scheduler;

    public synchronized void start() {
        if (scheduler == null) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
        }
    }

    public synchronized void stop() {
        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }
    }
}
