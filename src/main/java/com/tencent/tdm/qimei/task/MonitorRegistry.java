/*
 * Holds one process-wide registry whose single worker thread runs each registered Runnable in the
 * order submitted, never two at once. A monitor that never returns stalls every later one.
 */
package com.tencent.tdm.qimei.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs registered monitors off the caller's thread, one after another.
 */
public final class MonitorRegistry {
    private static final MonitorRegistry INSTANCE = new MonitorRegistry();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static MonitorRegistry getInstance() {
        return INSTANCE;
    }

    public void register(Runnable monitor) {
        executor.execute(monitor);
    }
}
