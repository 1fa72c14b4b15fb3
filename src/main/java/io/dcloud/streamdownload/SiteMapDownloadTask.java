/*
 * Downloads a sitemap URL on a ThreadPool worker and writes its bytes to sitemap/<last path
 * segment> under the runtime's root folder. Example: a URL ending in /x/map.json is saved as
 * sitemap/map.json.
 */
package io.dcloud.streamdownload;

import android.content.Context;
import android.net.Uri;

import io.dcloud.common.adapter.util.DeviceInfo;
import io.dcloud.common.util.NetTool;
import io.dcloud.common.util.ThreadPool;
import io.dcloud.streamdownload.utils.DownloadLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Fetches a sitemap the update check names into the runtime's sitemap/ folder, under the URL's
 * file name.
 */
public class SiteMapDownloadTask {
	private final String url;

	public SiteMapDownloadTask(Context context, String url) {
		this.url = url;
	}

	public void start() {
		ThreadPool.self().addThreadTask(new Runnable() {
			public void run() {
				byte[] data = NetTool.httpGet(url);
				// A failed fetch returns null, and then nothing is written.
				if (data == null) {
					return;
				}
				File file = new File(DeviceInfo.sBaseFsRootPath + "sitemap/" + Uri.parse(url).getLastPathSegment());
				// Creates the sitemap folder on first use so the file can be opened.
				file.getParentFile().mkdirs();
				try (FileOutputStream out = new FileOutputStream(file)) {
					out.write(data);
				} catch (IOException e) {
					DownloadLogger.log("sitemap not saved: " + e);
				}
			}
		});
	}
}
