package io.dcloud.common.util;

import android.content.Context;

import io.dcloud.common.adapter.util.AndroidResources;

/**
 * The runtime's state and switches.
 */
public class BaseInfo {
	/** Set by the engine while an app's launch page loads; downloads wait meanwhile. */
	public static boolean sLoadingLaunchePage = false;

	public static boolean isLoadingLaunchePage() {
		return sLoadingLaunchePage;
	}

	/** This runtime never runs inside the helper app. */
	public static boolean isForQihooHelper(Context context) {
		return false;
	}

	/** Whether stream-app statistics are sent (meta-data STREAMAPP_STATISTIC). */
	public static boolean useStreamAppStatistic(Context context) {
		return "true".equals(AndroidResources.getMetaValue("STREAMAPP_STATISTIC"));
	}

	/** No decoder here: every file is read as it is. */
	public static String handleEncryption(Context context, byte[] data) {
		return null;
	}
}
