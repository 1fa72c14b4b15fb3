/*
 * Handles download requests inside the download service. The binder's startDownload hands each
 * request to the thread pool. There download fetches the app's detail, stores its package URL and
 * starts the package task. packageUrls links the two steps, since cancelDownload can reach a task
 * only through its URL.
 */
package io.dcloud.appstream;

import android.content.Intent;
import android.os.IBinder;

import io.dcloud.common.constant.DataInterface;
import io.dcloud.common.util.NetTool;
import io.dcloud.common.util.ThreadPool;
import io.dcloud.streamdownload.ZipFileTaskManager;
import io.dcloud.streamdownload.utils.AppStreamUtils;
import io.dcloud.streamdownload.utils.AppidUtils;
import io.dcloud.streamdownload.utils.StreamAppStatistics;
import io.src.dcloud.adapter.DCloudBaseService;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Fetches and installs app packages: the package URL comes from the app's detail on the store, the
 * download and unzip from ZipFileTaskManager, whose finish broadcast (tag = the app's name) tells
 * the launcher. A detail that can't be had is reported as a failed download (result 2).
 */
public class StreamDownloadService extends DCloudBaseService {
	private static final int TYPE = 0;
	private final ConcurrentHashMap<String, String> packageUrls = new ConcurrentHashMap<String, String>();

	private final IStreamDownloadService.Stub binder = new IStreamDownloadService.Stub() {
		public void startDownload(final String appid) {
			// Runs on a pool thread, so the binder call returns before the detail is fetched.
			ThreadPool.self().addThreadTask(new Runnable() {
				public void run() {
					download(appid);
				}
			});
		}

		public void cancelDownload(String appid) {
			String url = packageUrls.get(appid);
			// An app whose URL is not yet known, or whose detail failed, has nothing to cancel.
			if (url != null) {
				new ZipFileTaskManager(StreamDownloadService.this).cancelDownload(url, TYPE);
			}
		}

		public void commitPointData(String appid, String cacheAppStatus, String cacheAppStatusRept, int type, String param1, String param2) {
			StreamAppStatistics.commitStreamStatistic(StreamDownloadService.this, appid, cacheAppStatus, cacheAppStatusRept, type, param1, param2);
		}
	};

	@Override
	public IBinder onBindImpl(Intent intent) {
		return binder;
	}

	private void download(String appid) {
		String url = null;
		String name = null;
		try {
			JSONObject detail = new JSONObject(NetTool.httpGetThrows(DataInterface.getDatailUrl(appid), false));
			// optString with a null default gives null for a missing key, which counts as failure
			// below, as does any exception above.
			url = detail.optString("package", null);
			name = detail.optString("name", null);
		} catch (Exception e) {
			StreamAppHelper.log("no detail of " + appid + ": " + e);
		}
		if (url == null) {
			// The name may be null here; the broadcast still carries the appid, so the launcher's
			// failure path runs.
			AppStreamUtils.sendDownloadFinishBroadcast(this, null, AppidUtils.getWWWFilePathByAppid(appid), appid, name, TYPE, 2);
			return;
		}
		packageUrls.put(appid, url);
		new ZipFileTaskManager(this).downloadApp(appid, url, TYPE, name);
	}
}
