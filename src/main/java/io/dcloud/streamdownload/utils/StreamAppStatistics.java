/*
 * Reports stream-app statistics by building a GET URL from device details, recorded timing points
 * and error info, then sending it on a new background thread per call. A non-null response counts
 * as success and clears the matching cached data and point records; a null response saves the data
 * under the app's id for a later attempt. A socket timeout passes the same URL to
 * commitSpareActivate, which resends it to a spare server. Every commit path reads shared static
 * PointTime records, and appendPointsParam adds the per-app extended points as a "wt" parameter.
 */
package io.dcloud.streamdownload.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import io.dcloud.common.adapter.util.Logger;
import io.dcloud.common.constant.DataInterface;
import io.dcloud.common.constant.StringConst;
import io.dcloud.common.util.AppStatus;
import io.dcloud.common.util.BaseInfo;
import io.dcloud.common.util.NetTool;
import io.dcloud.common.util.NetworkTypeUtil;
import io.dcloud.common.util.PdrUtil;
import io.dcloud.common.util.StringUtil;
import io.dcloud.common.util.TelephonyUtil;
import io.dcloud.common.util.TestUtil;
import io.dcloud.common.util.TestUtil.PointTime;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;

@SuppressWarnings("deprecation")
public class StreamAppStatistics {
	
	/**
	 * 提交时间统计数据
	 */
	public static void commitPointData(final Context context, final String appid, final int type, final int value, final String urlSuffix) {
		// An app status of 0 returns at once, before any thread is started.
		if (AppStatus.getAppStatus(appid) == 0) {
			return;
		}
		new Thread() {
			public void run() {
				// Runs only when statistics are enabled, and, if urlSuffix is empty, only when a
				// STREAM_APP_POINT record exists.
				if (BaseInfo.useStreamAppStatistic(context)// 开启统计功能
						&& !(TextUtils.isEmpty(urlSuffix) && !PointTime.hasPointTime(TestUtil.STREAM_APP_POINT))) {
					PointTime pointTime, retryPointTime;
					String pointData;
					String strIMEI, strVersion, strModel;
					String param = null;
					String url = null;
					try {
						pointTime = PointTime.getPointTime(TestUtil.STREAM_APP_POINT);
						retryPointTime = PointTime.getPointTime(TestUtil.START_STREAM_APP_RETRY);
						// With no point record this is "", which skips the timing parameters
						// below.
						pointData = pointTime != null ? pointTime.getPointsString() : "";

						strIMEI = TelephonyUtil.getIMEI(context);
						strVersion = PointTime.getBaseVer(context);
						strModel = URLEncoder.encode(Build.MODEL, "utf-8");
						url = DataInterface.getStatisticsUrl(appid, strIMEI, type, strVersion, strModel);
						// Timing parameters are added only when point data exists and type is not
						// 3. A non-empty pointData implies pointTime is non-null, so getStartTime
						// is reached only when a record exists.
						if (!TextUtils.isEmpty(pointData) && type != 3) {
							// "r" falls back to 0 when there is no retry record.
							param = StringUtil.format("&t=%s&d=%s&r=%d&c=%d&net=%d&de=%s", PdrUtil.encodeURL(pointData), pointTime.getStartTime(), retryPointTime != null ? retryPointTime.getIndex() : 0, value, NetworkTypeUtil.getNetworkType(context), System.currentTimeMillis());
							url += param;
						}
						if (type == 1) {
							PointTime.saveStreamAppStatus(context, appid, "installed");
						}
						// The order is base URL, timing params, "wt" points, caller suffix, then
						// error info.
						url = appendPointsParam(appid, url);
						url += urlSuffix;

						String errorInfo = PointTime.getErrorInfoString();
						if (!TextUtils.isEmpty(errorInfo)) {
							url += errorInfo;
							// param gathers what is saved on failure for type 1, so it keeps the
							// error info even when no timing params were built.
							param = param != null ? param + errorInfo : errorInfo;
						}
						Logger.i("download_manager", "commit " + url);
						//请求
						String ret = NetTool.httpGetThrows(url, false);
						// On success both point records are destroyed, so the next commit starts
						// from fresh timings.
						if (ret != null) {
							Logger.d("commit");
							if (type == 1) {// 应用安装完成
								TestUtil.PointTimeExt.del(appid);
								PointTime.delData(context, appid, "in_app_commit_data");
							} else {
								PointTime.delPointData(context, appid);
							}
							PointTime.destroyPointTime(TestUtil.STREAM_APP_POINT);
							PointTime.destroyPointTime(TestUtil.START_STREAM_APP_RETRY);
						} else {
							// On failure, type 1 keeps param under "in_app_commit_data". Every
							// other type keeps value through savePointData, and type 4 keeps no
							// error info.
							if (type == 1) {
								PointTime.saveData(context, appid, "in_app_commit_data", param);
							} else {
								String errorData;
								if (type == 4) {
									errorData = null;
								} else {
									errorData = errorInfo;
								}
								PointTime.savePointData(context, appid, value, errorData);
							}
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (SocketTimeoutException e) {
						e.printStackTrace();
						// url is still null if the exception came before it was built, and
						// commitSpareActivate then returns without sending.
						commitSpareActivate(context, url);
					} catch (Exception e) {
						e.printStackTrace();
						Logger.i(e.getMessage());
					}
				}
			};
		}.start();
	}

	/**
	 * 提交流应用状态数据
	 */
	@SuppressWarnings("deprecation")
	public static void commitStreamStatistic(final Context context, final String appid, final String cacheAppStatus, final String cacheAppStatusRept, final int type, final String param1, final String param2) {
		if (AppStatus.getAppStatus(appid) == 0) {
			return;
		}
		// The enabled check runs on the caller's thread here, while commitPointData checks it
		// inside the thread.
		if (!BaseInfo.useStreamAppStatistic(context)) {
			return;
		}
		new Thread() {
			public void run() {
				String strIMEI, strVersion;
				String strModel;
				String url = null;
				try {
					strIMEI = TelephonyUtil.getIMEI(context);
					strVersion = PointTime.getBaseVer(context);
					strModel = URLEncoder.encode(Build.MODEL, "utf-8");
					url = DataInterface.getStatisticsUrl(appid, strIMEI, type, strVersion, strModel);
					if (!TextUtils.isEmpty(param1))
						url += param1;
					if (!TextUtils.isEmpty(param2))
						url += param2;
					String errorInfo = PointTime.getErrorInfoString();
					if (!TextUtils.isEmpty(errorInfo))
						url += errorInfo;
					// Unlike commitPointData, the "wt" points here come after the error info.
					url = appendPointsParam(appid, url);
					// For type 5 the status is stored under cacheAppStatus before the request,
					// whatever its outcome.
					if (type == 5) {
						PointTime.saveStreamAppStatus(context, appid, cacheAppStatus);
					}
					Logger.i("download_manager", "commit " + url);
					String ret = NetTool.httpGetThrows(url, false);
					if (ret != null) {
						// Success clears the cache entry named by cacheAppStatus and the optional
						// repeat entry, plus the point record of the same name.
						PointTime.delData(context, appid, cacheAppStatus);
						PointTime.destroyPointTime(cacheAppStatus);
						if (cacheAppStatusRept != null)
							PointTime.delData(context, appid, cacheAppStatusRept);
					} else {
						// Failure stores param2 with any error info under cacheAppStatus for a
						// later resend.
						PointTime.saveData(context, appid, cacheAppStatus, param2 + (TextUtils.isEmpty(errorInfo) ? "" : errorInfo));
					}
				} catch (SocketTimeoutException e) {
					e.printStackTrace();
					commitSpareActivate(context, url);
				} catch (Exception e) {
					e.printStackTrace();
					Logger.i(e.getMessage());
				}
			};
		}.start();
	}

	/**
	 * 提交流应用启动数据
	 */
	public static void commitActivate(final Context context, final String appid, final String version) {
		if (BaseInfo.useStreamAppStatistic(context)) {
			new Thread() {
				public void run() {
					String strIMEI, strVersion;
					String time;
					String strModel;
					String startUrl = null;
					try {
						PointTime pointTime = PointTime.getPointTime("stream_app_start_times_activate");
						strIMEI = TelephonyUtil.getIMEI(context);
						strVersion = PointTime.getBaseVer(context);
						strModel = URLEncoder.encode(Build.MODEL, "utf-8");
						// Type 8 marks this as an activation report.
						startUrl = DataInterface.getStatisticsUrl(appid, strIMEI, 8, strVersion, strModel);
						if (pointTime != null) {
							time = pointTime.getStartTime();
							startUrl += "&d=" + time;
						}
						startUrl += "&de=" + System.currentTimeMillis() + "&net=" + NetworkTypeUtil.getNetworkType(context) + "&v=" + PdrUtil.encodeURL(version);
						Logger.i("download_manager", "commitActivate " + startUrl);
						String ret = NetTool.httpGetThrows(startUrl, false);
						// A null response is retried once; the retry's result is not checked.
						if (ret == null) {
							Logger.i("download_manager", "commitActivate失败重试一次 " + startUrl);
							NetTool.httpGetThrows(startUrl, false);
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (SocketTimeoutException e) {
						e.printStackTrace();
						commitSpareActivate(context, startUrl);
					} catch (Exception e) {
						e.printStackTrace();
						Logger.i(e.getMessage());
					} finally {
						// In finally, the activation record is cleared whether the request
						// succeeded, failed or threw, so it is never resent.
						PointTime.delData(context, appid, "stream_app_start_times_activate");
						PointTime.destroyPointTime("stream_app_start_times_activate");
					}
				}
			}.start();
		}
	}

	/**
	 * 备用服务器提交流应用启动数据
	 */
	public static void commitSpareActivate(final Context context, final String startUrl) {
		if (TextUtils.isEmpty(startUrl))
			return;
		new Thread() {
			public void run() {
				try {
					// Only the base service URL followed by "collect/startup" is replaced. A URL
					// without that prefix is sent unchanged.
					String spareUrl = startUrl.replace(StringConst.STREAMAPP_KEY_BASESERVICEURL() + "collect/startup", StringConst.STREAMAPP_KEY_SPARESERVICEURL());
					Logger.i("download_manager", "spareCommitActivate " + spareUrl);
					NetTool.httpGetThrows(spareUrl, false);
				} catch (Exception e) {
					// Errors here are only printed; there is no further fallback.
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * Adds "&wt=" plus the app's extended point data only when that data is non-empty; otherwise
	 * it returns urlPath unchanged.
	 */
	private static String appendPointsParam(final String appid, String urlPath) {
		String data = TestUtil.PointTimeExt.getPointsString(appid);
		if (!PdrUtil.isEmpty(data)) {
			urlPath += ("&wt=" + data);
		}
		return urlPath;
	}
}
