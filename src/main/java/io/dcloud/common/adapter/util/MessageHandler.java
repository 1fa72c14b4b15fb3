/*
 * Posts work to the main thread's looper and returns at once.
 */
package io.dcloud.common.adapter.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread.
 */
public class MessageHandler {

	public interface IMessages {
		void execute(Object obj);
	}

	public static void sendMessage(final IMessages messages, final Object obj) {
		// execute runs later on the main thread, even when the caller is already on it.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				messages.execute(obj);
			}
		});
	}
}
