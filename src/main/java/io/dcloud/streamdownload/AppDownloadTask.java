package io.dcloud.streamdownload;

import android.content.Context;

import io.dcloud.common.adapter.util.PlatformUtil;

/**
 * Fetches an installed app's new package in the background, for AppStreamUpdateManager to apply at
 * the app's next start (wgtType 0: a wgt package, 1: another kind; both are kept alike).
 */
public class AppDownloadTask {
	private final Context context;
	private final String appId;
	private final String url;
	private final int wgtType;

	public AppDownloadTask(Context context, String appId, String url, int wgtType) {
		this.context = context;
		this.appId = appId;
		this.url = url;
		this.wgtType = wgtType;
	}

	public void start() {
		// The URL is recorded before the download is queued.
		PlatformUtil.setBundleData("pdr", appId + "_smart_update_need_update", url);
		DownloadTaskManager.DownloadTaskInfo info = new DownloadTaskManager.DownloadTaskInfo();
		info.url = url;
		info.savePath = AppStreamUpdateManager.getUpdatePackagePath(appId);
		info.type = wgtType;
		info.tag = appId;
		info.callback = new DownloadCallback() {
			public void onFinished(String url, String savePath, String tag, int result, int errCode) {
				// Only result 1 sets the mark, so the next start never applies a package that
				// failed to download.
				if (result == 1) {
					// commit writes synchronously, so the mark exists once the callback returns.
					PlatformUtil.getOrCreateBundle("pdr").edit().putBoolean(appId + "_smart_update_packge_success", true).commit();
				}
			}
		};
		DownloadTaskManager.getInstance().startTask(context, info);
	}
}
