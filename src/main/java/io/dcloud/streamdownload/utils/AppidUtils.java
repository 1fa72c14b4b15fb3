package io.dcloud.streamdownload.utils;

import io.dcloud.common.adapter.util.DeviceInfo;

/**
 * Folders of an installed app: apps/<appid> and its www.
 */
public class AppidUtils {

	public static String getAppFilePathByAppid(String appid) {
		// The root path is joined as is, so it must end with its separator.
		return DeviceInfo.sBaseFsRootPath + "apps/" + appid;
	}

	public static String getWWWFilePathByAppid(String appid) {
		return getAppFilePathByAppid(appid) + "/www";
	}
}
