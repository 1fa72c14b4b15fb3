package io.dcloud.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import io.dcloud.common.adapter.util.AndroidResources;
import io.dcloud.common.adapter.util.DeviceInfo;
import io.dcloud.common.adapter.util.PlatformUtil;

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
	/** The runtime's version (the package's versionName) and the folder of the apps; parseControl sets them. */
	public static String sBaseVersion;
	public static String sBaseFsAppsPath;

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

	/** Reads the runtime's version and paths (DeviceInfo.initPath first); the arguments are unused. */
	public static void parseControl(Object config, Object control) {
		Context context = PlatformUtil.getApplicationContext();
		try {
			// Our own package is always installed; "" keeps sBaseVersion non-null either way.
			sBaseVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			sBaseVersion = "";
		}
		// Reads DeviceInfo.sBaseFsRootPath, so DeviceInfo.initPath must have run first; otherwise
		// the path starts with "null".
		sBaseFsAppsPath = DeviceInfo.sBaseFsRootPath + "apps/";
	}

	/** The kind of host this program is, from the meta-data STREAMAPP_HOST_KIND: streamapp, browser or sdk. */
	private static boolean isHostKind(String kind) {
		// The constant comes first, so a missing meta value answers false instead of throwing.
		return kind.equals(AndroidResources.getMetaValue("STREAMAPP_HOST_KIND"));
	}

	/** A stream-app host. */
	public static boolean isStreamApp(Context context) {
		return isHostKind("streamapp");
	}

	/** A browser that hosts stream apps. */
	public static boolean isForQihooBrowser(Context context) {
		return isHostKind("browser");
	}

	/** A plug-in of the stream-app SDK in another app. */
	public static boolean isPluginForStreamSdk() {
		return isHostKind("sdk");
	}

	/** Every app this runtime serves is a web app, so any id counts. */
	public static boolean isWap2AppAppid(String appid) {
		// Null and "" are the only ids refused.
		return !TextUtils.isEmpty(appid);
	}

	/** Whether apps start as their test version by default: the file test.open in the runtime's folder. */
	public static boolean checkTestOpenFile() {
		// sBaseFsRootPath must end with "/" for this join to name a file inside the folder.
		return new File(DeviceInfo.sBaseFsRootPath + "test.open").exists();
	}

	/** Where the start came from (the intent's __start_from__: 2 shortcut, 4 barcode, 5 list …), 0 if unknown. */
	public static int getLaunchType(Intent intent) {
		return intent.getIntExtra("__start_from__", 0);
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
		// Creates apps/<appid>/ first; createNewFile fails when the folder is missing.
		file.getParentFile().mkdirs();
		try {
			// Answers false when the marker already exists, which is not an error.
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
