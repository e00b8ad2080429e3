package com.tencent.grobot.common.thread;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Lazily created singleton backed by one scheduled pool of 7 core threads.
 */
public class TemporaryThreadPool {
	private static TemporaryThreadPool _instance = null;
	private ScheduledExecutorService executor;
	private final AtomicInteger threadNumber = new AtomicInteger(1);
	static final int MAX_RUNNING_THREAD = 7;

	private TemporaryThreadPool() {
		try {
			// If this throws, executor stays null; start then only prints the error, while
			// startDelayed throws.
			executor = Executors.newScheduledThreadPool(MAX_RUNNING_THREAD, new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					// Thread numbers start at 1 and keep increasing for the life of the pool.
					return new Thread(r, "pool-temporary-thread-" + threadNumber.getAndIncrement());
				}
			});
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns a single instance of TemporaryThreadPool, using this method to
	 * access threads
	 */
	public static synchronized TemporaryThreadPool get() {
		if (_instance == null) {
			synchronized (TemporaryThreadPool.class) {
				if (_instance == null) {
					_instance = new TemporaryThreadPool();
				}
			}
		}
		return _instance;
	}

	/**
	 * Run a task immediately, of course, it may have to wait for a while
	 * when more tasks are running
	 */
	public void start(Runnable command) {
		try {
			// Exceptions thrown by submit are printed and swallowed; the returned Future is
			// discarded, so exceptions from the task itself are not seen.
			executor.submit(command);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Run a task after the given delay in milliseconds
	 */
	public void startDelayed(Runnable command, long delay) {
		// Delay is in milliseconds, and exceptions from schedule reach the caller.
		executor.schedule(command, delay, TimeUnit.MILLISECONDS);
	}

	public ScheduledExecutorService getExecutor() {
		return executor;
	}
}
