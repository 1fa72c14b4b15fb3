package io.dcloud.streamdownload.utils;

import android.content.Context;
import android.os.Environment;

import io.dcloud.common.adapter.io.DHFile;
import io.dcloud.common.adapter.util.DeviceInfo;

import java.io.File;
import java.io.IOException;

/**
 * Storage checks and the app folders' files.
 */
public class StorageUtils {
	/** Written into an app's folder once its package is unzipped completely. */
	private static final String COMPLETE_FLAG = ".complete";

	public static boolean isSDCardPresent() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isSdCardWrittenable() {
		// Only a read-only mount answers false.
		return !Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState());
	}

	/** At least 10 MB free on the external storage. */
	public static boolean checkAvailableStorage() {
		// 10 × 1024 × 1024 = 10,485,760 bytes. The L keeps the product in long.
		return Environment.getExternalStorageDirectory().getUsableSpace() >= 10L * 1024 * 1024;
	}

	public static boolean checkDirResourceComplete(String dir, String appid) {
		// appid is not read. Only the mark file in dir counts.
		return new File(dir, COMPLETE_FLAG).exists();
	}

	public static void putDirResourceCompleteFile(String dir) {
		try {
			// An existing mark is left as it is, so writing it twice is harmless. A missing folder
			// throws here and is only logged.
			new File(dir, COMPLETE_FLAG).createNewFile();
		} catch (IOException e) {
			DownloadLogger.log("complete flag not written: " + e.getMessage());
		}
	}

	public static String getAppManifestPath(String appid) {
		return AppidUtils.getWWWFilePathByAppid(appid) + "/manifest.json";
	}

	/** The app's splash image, kept by the launcher. */
	public static String getAppSplashByAppid(String appid) {
		return DeviceInfo.sBaseFsRootPath + "splash/" + appid + ".png";
	}

	/** The icon in the app's package. */
	public static String getAppIconPath(Context context, String appid) {
		return AppidUtils.getWWWFilePathByAppid(appid) + "/icon.png";
	}

	/** Deletes a file, or a folder with everything in it. */
	public static void delete(File file) {
		DHFile.delete(file.getPath());
	}
}
