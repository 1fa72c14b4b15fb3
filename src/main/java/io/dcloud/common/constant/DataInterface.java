package io.dcloud.common.constant;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import io.dcloud.common.util.BaseInfo;
import io.dcloud.common.util.PdrUtil;
import io.dcloud.common.util.TelephonyUtil;
import io.dcloud.common.util.TestUtil;

/**
 * The addresses the runtime asks the stream-app server.
 */
public class DataInterface {

	public static String getIconImageUrl(String appid, String widthPx) {
		// widthPx goes in unencoded; e.g. appid "a1", width "96" gives
		// <base>apps/a1/icon?width=96.
		return StringConst.STREAMAPP_KEY_BASESERVICEURL() + "apps/" + appid + "/icon?width=" + widthPx;
	}

	/** The statistics request of an app; model comes URL-encoded. */
	public static String getStatisticsUrl(String appid, String imei, int type, String ver, String model) {
		return StringConst.STREAMAPP_KEY_BASESERVICEURL() + "collect/startup?s=" + type + "&appid=" + PdrUtil.encodeURL(appid)
				+ "&imei=" + PdrUtil.encodeURL(imei) + "&ver=" + PdrUtil.encodeURL(ver) + "&md=" + model;
	}

	/** An app's details on the store (JSON: appid, name, summary, version, url of the icon, size, package), with its test query if it runs its test version. */
	public static String getDatailUrl(String appid) {
		// Null for apps not in test mode, and then no query is added.
		String query = BaseInfo.sAppIsTests.get(appid);
		return StringConst.STREAMAPP_KEY_BASESERVICEURL() + "apps/" + appid + "/detail" + (query == null ? "" : "?" + query);
	}

	/** Who started the launcher (the intent's __launcher__), or null. */
	public static String getStreamappFrom(Intent intent) {
		return intent.getStringExtra("__launcher__");
	}

	/** The query of a start's statistics: the app, the device, how and by whom it was started. */
	public static String getUrlBaseData(Context context, String appid, int launchType, String from) {
		// A null from gives "from=" with nothing after it; launchType is a plain number, as
		// BaseInfo.getLaunchType reads it.
		return "appid=" + PdrUtil.encodeURL(appid) + "&imei=" + PdrUtil.encodeURL(TelephonyUtil.getIMEI(context))
				+ "&ver=" + PdrUtil.encodeURL(TestUtil.PointTime.getBaseVer(context)) + "&md=" + PdrUtil.encodeURL(Build.MODEL)
				+ "&lt=" + launchType + "&from=" + (from == null ? "" : PdrUtil.encodeURL(from));
	}
}
