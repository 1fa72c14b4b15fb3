package io.dcloud.common.util;

import android.content.Context;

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

	/** No decoder here: every file is read as it is. */
	public static String handleEncryption(Context context, byte[] data) {
		return null;
	}
}
