package io.dcloud.feature.ad.dcloud;

import android.content.Context;

import io.dcloud.common.adapter.util.AndroidResources;
import io.dcloud.common.adapter.util.Logger;
import io.dcloud.common.adapter.util.SP;
import io.dcloud.common.util.PdrUtil;
import io.dcloud.common.util.ThreadPool;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Pulls the app's ad configuration from the ad service (meta-data DCLOUD_AD_SERVER) and keeps it
 * in the settings bundle AdTag for AdSplashUtil.
 */
public class ADHandler {
	public static final String AdTag = "ADHandler";

	/**
	 * Asks for the configuration {data:{uniad:{...}}} of an app on a worker thread. The uniad part is
	 * cached (key "uniad") before the receiver gets the whole answer.
	 */
	public static void pull(Context context, final String appid, boolean splash, final IADReceiver receiver) {
		ThreadPool.self().addThreadTask(new Runnable() {
			@Override
			public void run() {
				JSONObject response;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(AndroidResources.getMetaValue("DCLOUD_AD_SERVER") + "config?appid=" + PdrUtil.encodeURL(appid)).openConnection();
					connection.setConnectTimeout(5000);
					int status = connection.getResponseCode();
					if (status != HttpURLConnection.HTTP_OK) {
						receiver.onError("http", String.valueOf(status));
						return;
					}
					InputStream in = connection.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					for (int n; (n = in.read(buffer)) > 0; ) {
						out.write(buffer, 0, n);
					}
					in.close();
					response = new JSONObject(out.toString("UTF-8"));
				} catch (Exception e) {
					Logger.d(AdTag, "pull " + e);
					receiver.onError("pull", String.valueOf(e.getMessage()));
					return;
				}
				JSONObject data = response.optJSONObject("data");
				if (data != null && data.optJSONObject("uniad") != null) {
					SP.setBundleData(AdTag, "uniad", data.optJSONObject("uniad").toString());
				}
				receiver.onReceiver(response);
			}
		});
	}
}
