package io.dcloud.streamdownload.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import io.dcloud.appstream.StreamAppMainActivity;
import io.dcloud.appstream.StreamAppManager;
import io.dcloud.common.util.IOUtil;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONObject;

/**
 * Stream-app helpers of the download service.
 */
public class AppStreamUtils {
	/** The broadcast sent when an app package download (and unzip) ends; extras below. */
	public static final String ACTION_DOWNLOAD_FINISH = "io.dcloud.streamdownload.ACTION_DOWNLOAD_FINISH";

	/** Tells this app's receivers that a download ended: result 1 ok, any other value failed. */
	public static void sendDownloadFinishBroadcast(Context context, String url, String path, String appid, String tag, int type, int result) {
		Intent intent = new Intent(ACTION_DOWNLOAD_FINISH);
		// setPackage limits delivery to this app's own receivers.
		intent.setPackage(context.getPackageName());
		intent.putExtra("appid", appid);
		intent.putExtra("url", url);
		intent.putExtra("path", path);
		intent.putExtra("tag", tag);
		intent.putExtra("type", type);
		intent.putExtra("result", result);
		context.sendBroadcast(intent);
	}

	/** 1 when the app's package is fully downloaded and unzipped, else 0. */
	public static int checkAppStatus(String appid) {
		// Only the .complete mark counts, so a folder full of files without it answers 0.
		return StorageUtils.checkDirResourceComplete(AppidUtils.getAppFilePathByAppid(appid), appid) ? 1 : 0;
	}

	/** Deletes a (renamed) app folder; null is ignored. */
	public static void removeInstalledApplication(String path) {
		if (path != null) {
			StorageUtils.delete(new File(path));
		}
	}

	/** Stops the app's download and deletes its files, and its installed record when removeRecord. */
	public static void deleteAppStream(StreamAppMainActivity activity, Activity context, StreamAppManager manager, String appid, String name, boolean removeRecord) {
		DownloadLogger.log("delete app " + appid + " " + name);
		// The app's download task is removed before its folder is deleted.
		activity.removeDownloadAppTaskByID(appid);
		StorageUtils.delete(new File(AppidUtils.getAppFilePathByAppid(appid)));
		if (removeRecord) {
			manager.deleteInstalledAppID(appid);
		}
	}

	/** The folder of an app's sitemap: its app folder. */
	public static String getSiteMapFileDirectoryPath(String appid) {
		// The sitemap sits in the app folder beside www, not inside it.
		return AppidUtils.getAppFilePathByAppid(appid) + "/";
	}

	public static String getSiteMapFilePath(String appid) {
		return getSiteMapFileDirectoryPath(appid) + "sitemap.json";
	}

	/** Where older versions kept the sitemap: in www. */
	public static String getOldSiteMapFilePath(String appid) {
		return AppidUtils.getWWWFilePathByAppid(appid) + "/sitemap.json";
	}

	/** The version of the web-app template (apps/wap2app__template), "" without one. */
	public static String getBaseTemplate() {
		try {
			// A missing file, bad JSON or a missing version object all answer "". A missing name
			// also gives "".
			String text = new String(IOUtil.getBytes(new FileInputStream(StorageUtils.getAppManifestPath("wap2app__template"))), "UTF-8");
			return new JSONObject(text).getJSONObject("version").optString("name");
		} catch (Exception e) {
			return "";
		}
	}
}
