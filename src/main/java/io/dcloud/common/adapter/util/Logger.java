/*
 * Writes debug, info and error lines to android.util.Log, under the given tag or under DCloud; the
 * init and stop hooks do nothing.
 */
package io.dcloud.common.adapter.util;

import android.content.Context;
import android.util.Log;

/**
 * The runtime's log: android.util.Log under one default tag.
 */
public class Logger {
	private static final String TAG = "DCloud";

	public static void initLogger(Context context) {
	}

	public static void stopWriteLogToSdCardThread() {
	}

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		// String.valueOf logs a null message as the text "null".
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
