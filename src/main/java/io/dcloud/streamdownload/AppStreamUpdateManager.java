package io.dcloud.streamdownload;

import io.dcloud.common.adapter.util.PlatformUtil;
import io.dcloud.streamdownload.utils.AppidUtils;
import io.dcloud.streamdownload.utils.DownloadLogger;
import io.dcloud.streamdownload.utils.ZipUtils;

import java.io.File;
import java.io.IOException;

/**
 * Smart updates: AppDownloadTask leaves an app's new package as apps/<appid>/update.wgt and marks it
 * ("pdr" <appid>_smart_update_packge_success); the next start applies it.
 */
public class AppStreamUpdateManager {

	/** The downloaded update package of appid. */
	public static String getUpdatePackagePath(String appid) {
		return AppidUtils.getAppFilePathByAppid(appid) + "/update.wgt";
	}

	/** Unzips the update package over the app's www, then drops it and its mark. */
	public static void implementUpdate(String appid) {
		File wgt = new File(getUpdatePackagePath(appid));
		try {
			// The package's entries land under www/.
			ZipUtils.unzip(wgt, AppidUtils.getWWWFilePathByAppid(appid) + "/");
		} catch (IOException e) {
			DownloadLogger.log("update of " + appid + " not applied: " + e);
		}
		// The package and its mark are removed even when unzipping failed, so a failing package is
		// not tried at every start.
		wgt.delete();
		PlatformUtil.removeBundleData("pdr", appid + "_smart_update_packge_success");
	}
}
