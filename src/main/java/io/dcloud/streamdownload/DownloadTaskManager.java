package io.dcloud.streamdownload;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The download queue: tasks run one at a time on a worker, in the order they were added.
 */
public class DownloadTaskManager {
	private static final DownloadTaskManager sInstance = new DownloadTaskManager();
	private final List<DownloadTask> mTasks = new ArrayList<DownloadTask>();
	/**
	 * One thread and an unbounded queue run the tasks one at a time in the order they were added.
	 */
	private final ThreadPoolExecutor mWorker = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

	public static class DownloadTaskInfo {
		public String url;
		public String savePath;
		public int type;
		public String tag;
		public DownloadCallback callback;
	}

	public static DownloadTaskManager getInstance() {
		return sInstance;
	}

	public void startTask(Context context, DownloadTaskInfo info) {
		add(new DownloadTask(context, info.url, info.savePath, info.type, info.tag, false, info.callback, null, false));
	}

	/** Queues the task and returns; the worker runs it later. */
	public synchronized void add(DownloadTask task) {
		mTasks.add(task);
		// mTasks keeps each task for removeAll and cancelTask. execute only queues the task behind
		// the running one.
		mWorker.execute(task);
	}

	public synchronized void remove(DownloadTask task) {
		mTasks.remove(task);
	}

	/** Removes the finished tasks; queued and running ones stay. */
	public synchronized void removeAll() {
		Iterator<DownloadTask> it = mTasks.iterator();
		while (it.hasNext()) {
			DownloadTask.TaskState state = it.next().state;
			if (state == DownloadTask.TaskState.FINISHED_SUCCESS || state == DownloadTask.TaskState.FINISHED_FAIL) {
				// Only finished tasks leave here. Otherwise mTasks keeps every task ever added.
				it.remove();
			}
		}
	}

	/** Drops the queued tasks of info's url and type. */
	public synchronized void cancelTask(DownloadTaskInfo info) {
		Iterator<DownloadTask> it = mTasks.iterator();
		while (it.hasNext()) {
			DownloadTask task = it.next();
			// remove succeeds only while the task is still waiting in the queue, so a running or
			// finished task stays listed.
			if (task.getUrl().equals(info.url) && task.getStatus() == info.type && mWorker.remove(task)) {
				it.remove();
			}
		}
	}
}
