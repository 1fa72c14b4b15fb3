/*
 * Sends download messages to the debug log under the tag DownloadLogger.
 */
package io.dcloud.streamdownload.utils;

import io.dcloud.common.adapter.util.Logger;

/**
 * The downloads' log.
 */
public class DownloadLogger {

	public static void log(String msg) {
		Logger.d("DownloadLogger", msg);
	}
}
