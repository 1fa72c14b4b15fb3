package io.dcloud.common.util;

import android.content.Context;

import io.dcloud.common.adapter.util.AndroidResources;
import io.dcloud.common.adapter.util.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Statistics of the runtime.
 */
public class TestUtil {

	public static class PointTime {

		/** Reports an error code that an adpid's ad request ended with, to the ad service. */
		public static void pre(String adpid, int code, String msg) {
			commitAd("adpid=" + PdrUtil.encodeURL(adpid) + "&code=" + code + "&msg=" + PdrUtil.encodeURL(msg));
		}

		/** Reports an ad event (type 40 shown, 41 clicked) under a statistics id (tid) to the ad service. */
		public static void commitTid(Context context, String appid, String tid, String adid, int type, String appKey, String splashId, String adpid) {
			commitAd("appid=" + PdrUtil.encodeURL(appid) + "&tid=" + tid + "&adid=" + PdrUtil.encodeURL(adid) + "&t=" + type
					+ "&appkey=" + PdrUtil.encodeURL(appKey) + "&psid=" + PdrUtil.encodeURL(splashId) + "&adpid=" + PdrUtil.encodeURL(adpid));
		}

		/** One GET to the ad service's statistics path (meta-data DCLOUD_AD_SERVER); failures are only logged. */
		private static void commitAd(String query) {
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(AndroidResources.getMetaValue("DCLOUD_AD_SERVER") + "stat?" + query).openConnection();
				connection.setConnectTimeout(5000);
				Logger.d("PointTime", "commit " + query + " " + connection.getResponseCode());
				connection.disconnect();
			} catch (IOException e) {
				Logger.d("PointTime", "commit " + query + " " + e);
			}
		}
	}
}
