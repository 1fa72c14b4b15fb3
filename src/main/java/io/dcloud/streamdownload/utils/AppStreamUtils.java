package io.dcloud.streamdownload.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Stream-app helpers of the download service.
 */
public class AppStreamUtils {
	/** The broadcast sent when an app package download (and unzip) ends; extras below. */
	public static final String ACTION_DOWNLOAD_FINISH = "io.dcloud.streamdownload.ACTION_DOWNLOAD_FINISH";

	/** Tells this app's receivers that a download ended: result 1 ok, any other value failed. */
	public static void sendDownloadFinishBroadcast(Context context, String url, String path, String appid, String tag, int type, int result) {
		Intent intent = new Intent(ACTION_DOWNLOAD_FINISH);
		intent.setPackage(context.getPackageName());
		intent.putExtra("appid", appid);
		intent.putExtra("url", url);
		intent.putExtra("path", path);
		intent.putExtra("tag", tag);
		intent.putExtra("type", type);
		intent.putExtra("result", result);
		context.sendBroadcast(intent);
	}
}
