package com.rentalio.kitaboo.constants.threadpool;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared executors for the app's AsyncTasks. THREAD_POOL_EXECUTOR runs the ordinary background
 * work (server calls, downloads, DB reads, image loads); THREAD_POOL_EXECUTOR_URGENT is a separate
 * pool for page rendering, so a long queue of ordinary tasks never delays it.
 */
public class GlobalThreadPool {

	private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
	private static final int POOL_SIZE = Math.max(2, CPU_COUNT + 1);
	private static final int KEEP_ALIVE_SECONDS = 30;

	public static final Executor THREAD_POOL_EXECUTOR = newPool("GlobalThreadPool", POOL_SIZE);

	public static final Executor THREAD_POOL_EXECUTOR_URGENT = newPool("GlobalThreadPoolUrgent", Math.max(2, CPU_COUNT));

	private static ThreadPoolExecutor newPool(final String name, int size) {
		ThreadFactory factory = new ThreadFactory() {
			private final AtomicInteger mCount = new AtomicInteger(1);

			@Override
			public Thread newThread(Runnable r) {
				return new Thread(r, name + " #" + mCount.getAndIncrement());
			}
		};
		ThreadPoolExecutor executor = new ThreadPoolExecutor(size, size, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(), factory);
		// Idle threads end after the keep-alive, so the pools cost nothing while the app is quiet.
		executor.allowCoreThreadTimeOut(true);
		return executor;
	}
}
