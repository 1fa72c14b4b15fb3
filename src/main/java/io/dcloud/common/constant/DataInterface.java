package io.dcloud.common.constant;

import io.dcloud.common.util.PdrUtil;

/**
 * The addresses the runtime asks the stream-app server.
 */
public class DataInterface {

	public static String getIconImageUrl(String appid, String widthPx) {
		return StringConst.STREAMAPP_KEY_BASESERVICEURL() + "apps/" + appid + "/icon?width=" + widthPx;
	}

	/** The statistics request of an app; model comes URL-encoded. */
	public static String getStatisticsUrl(String appid, String imei, int type, String ver, String model) {
		return StringConst.STREAMAPP_KEY_BASESERVICEURL() + "collect/startup?s=" + type + "&appid=" + PdrUtil.encodeURL(appid)
				+ "&imei=" + PdrUtil.encodeURL(imei) + "&ver=" + PdrUtil.encodeURL(ver) + "&md=" + model;
	}
}
