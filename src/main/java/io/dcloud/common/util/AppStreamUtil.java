package io.dcloud.common.util;

import io.dcloud.streamdownload.utils.StorageUtils;

import java.io.File;

/**
 * Stream-app checks.
 */
public class AppStreamUtil {

	/** Whether the app is a stream app of this runtime: its files are here. */
	public static boolean isAppStreamGenuine(String appid) {
		// Only the presence of the manifest file is tested, not its content.
		return new File(StorageUtils.getAppManifestPath(appid)).exists();
	}
}
