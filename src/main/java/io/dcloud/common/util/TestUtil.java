package io.dcloud.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import io.dcloud.common.adapter.util.AndroidResources;
import io.dcloud.common.adapter.util.Logger;
import io.dcloud.common.adapter.util.PlatformUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Time points of stream-app starts and downloads, kept for the statistics, and the ad statistics.
 */
public class TestUtil {
	public static final String STREAM_APP_POINT = "stream_app_point";
	public static final String START_STREAM_APP = "start_stream_app";
	public static final String START_STREAM_APP_RETRY = "start_stream_app_retry";
	/**
	 * Guarded by the TestUtil class lock: record is static synchronized, and getErrorInfoString
	 * locks TestUtil.class.
	 */
	private static final List<String> sRecords = new ArrayList<String>();

	/** Logs a step; the steps of a start are kept until the next statistics request takes them. */
	public static synchronized void record(String tag, String msg) {
		Logger.i(tag, msg);
		// Only START_STREAM_APP steps are kept; other tags are just logged.
		if (START_STREAM_APP.equals(tag)) {
			sRecords.add(msg);
		}
	}

	/** A named record of N time points; point 0 is the start. */
	public static class PointTime {
		/**
		 * Used only inside PointTime's static synchronized methods, under the PointTime class
		 * lock.
		 */
		private static final HashMap<String, PointTime> sPointTimes = new HashMap<String, PointTime>();
		private final long[] mPoints;
		private int mIndex;

		private PointTime(int count) {
			mPoints = new long[count];
		}

		public static synchronized void createPointTime(String name, int count) {
			// Replaces a record of the same name, dropping its points.
			sPointTimes.put(name, new PointTime(count));
		}

		public static synchronized boolean hasPointTime(String name) {
			return sPointTimes.containsKey(name);
		}

		public static synchronized PointTime getPointTime(String name) {
			return sPointTimes.get(name);
		}

		public static synchronized void destroyPointTime(String name) {
			sPointTimes.remove(name);
		}

		public synchronized void point(int index, long time) {
			// index must be below count; mIndex follows the last call, not the highest index.
			mPoints[index] = time;
			mIndex = index;
		}

		/** The points after the start as ms from the start (0 when not reached), comma-separated. */
		public synchronized String getPointsString() {
			StringBuilder sb = new StringBuilder();
			for (int i = 1; i < mPoints.length; i++) {
				// E.g. start 1000, points 1200 and unset: "200,0".
				sb.append(i > 1 ? "," : "").append(mPoints[i] == 0 ? 0 : mPoints[i] - mPoints[0]);
			}
			return sb.toString();
		}

		public synchronized String getStartTime() {
			return String.valueOf(mPoints[0]);
		}

		/** The index of the last point set. */
		public synchronized int getIndex() {
			return mIndex;
		}

		/** A value of appid kept in the settings store ("pdr" bundle, key <appid>_<key>). */
		public static String getData(Context context, String appid, String key) {
			return PlatformUtil.getBundleData("pdr", appid + "_" + key);
		}

		public static void saveData(Context context, String appid, String key, String value) {
			PlatformUtil.setBundleData("pdr", appid + "_" + key, value);
		}

		public static void delData(Context context, String appid, String key) {
			PlatformUtil.removeBundleData("pdr", appid + "_" + key);
		}

		/** Keeps the start's points, the count value and the error info of appid for a later send. */
		public static void savePointData(Context context, String appid, int value, String err) {
			PointTime pointTime = getPointTime(STREAM_APP_POINT);
			String points = pointTime == null ? "" : PdrUtil.encodeURL(pointTime.getPointsString());
			// E.g. points "200,0", value 3, no err: "&t=200%2C0&c=3"; err is appended as given,
			// such as the "&err=..." of getErrorInfoString.
			saveData(context, appid, "point_data", "&t=" + points + "&c=" + value + (err == null ? "" : err));
		}

		public static void delPointData(Context context, String appid) {
			delData(context, appid, "point_data");
		}

		public static void saveStreamAppStatus(Context context, String appid, String status) {
			// Only presence matters: hasStreamAppStatus tests that some value exists.
			saveData(context, appid, "status_" + status, "1");
		}

		public static boolean hasStreamAppStatus(Context context, String appid, String status) {
			return getData(context, appid, "status_" + status) != null;
		}

		/** The runtime's version (the package's versionName). */
		public static String getBaseVer(Context context) {
			try {
				return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				return null;
			}
		}

		/** Takes the start steps recorded since the last request, as "&err=..." ("" when none). */
		public static String getErrorInfoString() {
			synchronized (TestUtil.class) {
				if (sRecords.isEmpty()) {
					return "";
				}
				// Steps joined by ";" and encoded as one value; clearing under the same lock sends
				// each step once.
				String info = "&err=" + PdrUtil.encodeURL(TextUtils.join(";", sRecords));
				sRecords.clear();
				return info;
			}
		}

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
				// query must already be encoded; the server URL must end with "/" for this join.
				HttpURLConnection connection = (HttpURLConnection) new URL(AndroidResources.getMetaValue("DCLOUD_AD_SERVER") + "stat?" + query).openConnection();
				connection.setConnectTimeout(5000);
				// getResponseCode is what sends the request; the body is not read.
				Logger.d("PointTime", "commit " + query + " " + connection.getResponseCode());
				connection.disconnect();
			} catch (IOException e) {
				Logger.d("PointTime", "commit " + query + " " + e);
			}
		}
	}

	/** Named lists of moments, one per app or task. */
	public static class PointTimeExt {
		private static final HashMap<String, List<Long>> sPoints = new HashMap<String, List<Long>>();

		public static synchronized void point(String name) {
			List<Long> points = sPoints.get(name);
			if (points == null) {
				points = new ArrayList<Long>();
				sPoints.put(name, points);
			}
			// Wall-clock time, so a clock change shifts the later moments.
			points.add(System.currentTimeMillis());
		}

		public static synchronized void del(String name) {
			sPoints.remove(name);
		}

		/** The moments of name, comma-separated, or null when there are none. */
		public static synchronized String getPointsString(String name) {
			List<Long> points = sPoints.get(name);
			if (points == null) {
				return null;
			}
			StringBuilder sb = new StringBuilder();
			for (Long point : points) {
				sb.append(sb.length() > 0 ? "," : "").append(point);
			}
			return sb.toString();
		}
	}
}
