/*
 * Shares one cached thread pool across the process: getInstance returns the single instance, and
 * each task runs on an idle thread or a new one.
 */
package com.belmeno.tgpatask.transceivertool.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolManager {
    private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();
    private final ExecutorService cachedExecutor = Executors.newCachedThreadPool();

    public static ThreadPoolManager getInstance() {
        return INSTANCE;
    }

    public void executeTaskByCachedExecutor(Runnable task) {
        cachedExecutor.execute(task);
    }
}
