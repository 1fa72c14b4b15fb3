package io.dcloud.appstream;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.dcloud.common.adapter.util.DeviceInfo;
import io.dcloud.common.adapter.util.Logger;
import io.dcloud.common.constant.StringConst;
import io.dcloud.common.util.DensityUtils;
import io.dcloud.streamdownload.utils.StorageUtils;

import java.io.File;

/**
 * Small helpers of the launcher.
 */
public class StreamAppHelper {
	private static final String SCHEME = "streamapp://";

	/** Sets up the storage paths before anything asks for an app's files. */
	public static void init(Context context) {
		DeviceInfo.initPath(context);
	}

	public static void log(String msg) {
		Logger.d("StreamApp", msg);
	}

	/** The appid of a data URI: streamapp://<appid>..., else the last path segment (…/apps/<appid>). */
	public static String parseAppIdFromData(Intent intent) {
		Uri data = intent.getData();
		// The intent must carry data; without it this throws.
		String appid = parseSchemeAppId(data.toString());
		return appid != null ? appid : data.getLastPathSegment();
	}

	/** The appid of a "streamapp://<appid>[/?…]" text, else null. */
	public static String parseSchemeAppId(String text) {
		if (text == null || !text.startsWith(SCHEME)) {
			return null;
		}
		String appid = text.substring(SCHEME.length()).split("[/?#]", 2)[0].trim();
		return appid.length() > 0 ? appid : null;
	}

	/** Whether the app's files are on storage (its manifest.json). */
	public static boolean isLocalApp(String appid) {
		return new File(StorageUtils.getAppManifestPath(appid)).exists();
	}

	/** Whether the app was seen before: its files are here or the catalogue has it. */
	public static boolean isKnownApp(String appid) {
		StreamAppManager manager = StreamAppManager.getInstance();
		// Before the manager exists, only the files count.
		return isLocalApp(appid) || (manager != null && manager.getAppAllByAppid(appid) != null);
	}

	public static int dipToPx(Context context, int dip) {
		return DensityUtils.dp2px(context, dip);
	}

	/** The store's base URL. */
	public static String getAppBaseUrl(Context context) {
		return StringConst.STREAMAPP_KEY_BASESERVICEURL();
	}

	/** The text without a byte order mark; null stays null. */
	public static String prepareJsonText(String text) {
		// The byte order mark is the single char U+FEFF. It is removed only at the start.
		if (text != null && text.startsWith("\uFEFF")) {
			return text.substring(1);
		}
		return text;
	}
}
