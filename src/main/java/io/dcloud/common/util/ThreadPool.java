/*
 * Gives the process one shared cached thread pool through self(), and addThreadTask runs each task
 * on a reused or new worker thread.
 */
package io.dcloud.common.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The runtime's pool of worker threads.
 */
public class ThreadPool {
	private static final ThreadPool sInstance = new ThreadPool();
	private final ExecutorService mExecutor = Executors.newCachedThreadPool();

	public static ThreadPool self() {
		return sInstance;
	}

	public void addThreadTask(Runnable task) {
		mExecutor.execute(task);
	}
}
