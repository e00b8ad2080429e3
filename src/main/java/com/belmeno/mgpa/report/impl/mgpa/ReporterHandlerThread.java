/*
 * Runs report tasks on one background thread, made on the first call to getDefault, which is
 * synchronized so concurrent callers share one instance; tasks post to a Handler on its looper and
 * run one at a time.
 */
package com.belmeno.mgpa.report.impl.mgpa;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The one thread that reports run on.
 */
public class ReporterHandlerThread extends HandlerThread {
    private static ReporterHandlerThread sDefault;
    private final Handler mHandler;

    private ReporterHandlerThread() {
        super("MGPAReporter");
        // getLooper needs a started thread, so start comes first.
        start();
        mHandler = new Handler(getLooper());
    }

    public static synchronized ReporterHandlerThread getDefault() {
        if (sDefault == null) {
            sDefault = new ReporterHandlerThread();
        }
        return sDefault;
    }

    public void runInScheduler(Runnable task) {
        mHandler.post(task);
    }

    public void runInSchedulerDelay(Runnable task, long delayMillis) {
        mHandler.postDelayed(task, delayMillis);
    }
}
