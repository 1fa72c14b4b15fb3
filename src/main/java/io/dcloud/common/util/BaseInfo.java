package io.dcloud.common.util;

import android.content.Context;

import io.dcloud.common.adapter.util.AndroidResources;
import io.dcloud.common.adapter.util.DeviceInfo;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The runtime's state and switches.
 */
public class BaseInfo {
	/** Set by the engine while an app's launch page loads; downloads wait meanwhile. */
	public static boolean sLoadingLaunchePage = false;
	/** The apps that run their test version, with the query they add ("__am=t"). */
	public static Map<String, String> sAppIsTests = new HashMap<String, String>();
	/** Whether the engine injects its geolocation script into pages. */
	public static boolean injectionGeolocationJS = false;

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

	/** This runtime runs stream apps. */
	public static boolean isStreamApp(Context context) {
		return true;
	}

	/** No voice framework here. */
	public static boolean isStreamAppFrameworkVoice(Context context) {
		return false;
	}

	/** Whether the app's test version is installed: its marker file exists. */
	public static boolean checkAppIsTest(String appid) {
		return new File(DeviceInfo.sBaseFsRootPath + "apps/" + appid + "/.test").exists();
	}

	public static void createAppTestFile(String appid) {
		File file = new File(DeviceInfo.sBaseFsRootPath + "apps/" + appid + "/.test");
		file.getParentFile().mkdirs();
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
