package io.dcloud.common.constant;

/**
 * The addresses the runtime asks the stream-app server.
 */
public class DataInterface {

	public static String getIconImageUrl(String appid, String widthPx) {
		return StringConst.STREAMAPP_KEY_BASESERVICEURL() + "apps/" + appid + "/icon?width=" + widthPx;
	}
}
