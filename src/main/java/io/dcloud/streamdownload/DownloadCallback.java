package io.dcloud.streamdownload;

/**
 * Told once when a download ends: result 1 ok, 2 failed, 3 not found; errCode is the task's own status.
 */
public interface DownloadCallback {
	/**
	 * tag is the task's own tag, such as the appid AppDownloadTask gives.
	 */
	void onFinished(String url, String savePath, String tag, int result, int errCode);
}
