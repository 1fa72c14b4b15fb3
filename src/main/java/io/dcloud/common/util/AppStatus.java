package io.dcloud.common.util;

import io.dcloud.common.adapter.util.SP;

/**
 * An app's status as the runtime stores it ("pdr" setting <appid>_app_status); 0 means no statistics.
 */
public class AppStatus {

	public static int getAppStatus(String appid) {
		String status = SP.getBundleData("pdr", appid + "_app_status");
		// A missing value counts as 1, so statistics stay on until a status is stored.
		return status == null ? 1 : Integer.parseInt(status);
	}
}
