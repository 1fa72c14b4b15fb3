package io.dcloud.common.adapter.util;

import android.content.Context;

import io.dcloud.common.constant.StringConst;

/**
 * Where the runtime keeps its files on this device.
 */
public class DeviceInfo {
	/** The runtime's root folder (apps/ lives here), ending with "/". */
	public static String sBaseFsRootPath;
	public static String sPackageName;

	public static void initPath(Context context) {
		// getExternalFilesDir(null) gives null when shared storage is not available, and this line
		// then throws. The root is mirrored into StringConst.
		sBaseFsRootPath = context.getExternalFilesDir(null).getAbsolutePath() + "/";
		sPackageName = context.getPackageName();
		StringConst.STREAMAPP_KEY_ROOTPATH = sBaseFsRootPath;
	}
}
