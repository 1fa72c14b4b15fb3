package io.dcloud.feature.ad.dcloud;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import io.dcloud.common.adapter.util.AndroidResources;
import io.dcloud.common.adapter.util.Logger;
import io.dcloud.common.adapter.util.SP;
import io.dcloud.common.util.IOUtil;
import io.dcloud.common.util.PdrUtil;
import io.dcloud.common.util.ThreadPool;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Pulls the app's ad configuration from the ad service (meta-data DCLOUD_AD_SERVER) and keeps it
 * in the settings bundle AdTag for AdSplashUtil. A splash pull also keeps the app's own splash ad
 * (data.splashad {img: its image URL}) with the image fetched into the cache folder.
 */
public class ADHandler {
	public static final String AdTag = "ADHandler";

	/**
	 * Asks for the configuration {data:{uniad:{...}}} of an app on a worker thread. The uniad part is
	 * cached (key "uniad") before the receiver gets the whole answer.
	 */
	public static void pull(final Context context, final String appid, final boolean splash, final IADReceiver receiver) {
		ThreadPool.self().addThreadTask(new Runnable() {
			@Override
			public void run() {
				JSONObject response;
				try {
					// The server meta-data must end with "/", as "config?appid=" is appended
					// directly. Only a connect timeout of 5 s is set.
					HttpURLConnection connection = (HttpURLConnection) new URL(AndroidResources.getMetaValue("DCLOUD_AD_SERVER") + "config?appid=" + PdrUtil.encodeURL(appid)).openConnection();
					connection.setConnectTimeout(5000);
					int status = connection.getResponseCode();
					// Non-200 answers go to onError with the status; the cached configuration
					// stays as it was.
					if (status != HttpURLConnection.HTTP_OK) {
						receiver.onError("http", String.valueOf(status));
						return;
					}
					response = new JSONObject(new String(IOUtil.getBytes(connection.getInputStream()), "UTF-8"));
				} catch (Exception e) {
					Logger.d(AdTag, "pull " + e);
					receiver.onError("pull", String.valueOf(e.getMessage()));
					return;
				}
				JSONObject data = response.optJSONObject("data");
				// Overwritten only when uniad is present, so an answer without it keeps the last
				// configuration.
				if (data != null && data.optJSONObject("uniad") != null) {
					SP.setBundleData(AdTag, "uniad", data.optJSONObject("uniad").toString());
				}
				if (splash) {
					// An answer without data or splashad drops the kept splash ad.
					saveSplashAd(context, data == null ? null : data.optJSONObject("splashad"));
				}
				// Called on the worker thread, after the cache and the splash image are written.
				receiver.onReceiver(response);
			}
		});
	}

	/** Keeps the app's own splash ad and fetches its image; none drops the kept one. */
	private static void saveSplashAd(Context context, JSONObject ad) {
		// Cleared first, so allReady stays false until the new image is on disk.
		SP.setBundleData(AdTag, "splashad_img", null);
		SP.setBundleData(AdTag, "splashad", ad == null ? null : ad.toString());
		if (ad == null) {
			return;
		}
		File file = new File(context.getCacheDir(), "splashad.img");
		try {
			// A failed download leaves splashad set and splashad_img null: enabled but not ready.
			byte[] img = IOUtil.getBytes(new URL(ad.optString("img")).openStream());
			FileOutputStream out = new FileOutputStream(file);
			out.write(img);
			out.close();
			SP.setBundleData(AdTag, "splashad_img", file.getPath());
		} catch (Exception e) {
			Logger.d(AdTag, "splash image " + e);
		}
	}

	/** Whether the last splash pull gave the app its own splash ad. */
	public static boolean SplashAdIsEnable(Context context) {
		return !TextUtils.isEmpty(SP.getBundleData(AdTag, "splashad"));
	}

	/** Whether the own splash ad's image has been fetched. */
	public static boolean allReady(Context context) {
		String img = SP.getBundleData(AdTag, "splashad_img");
		// The path alone isn't enough, since files in the cache folder can be removed.
		return img != null && new File(img).exists();
	}

	/** The app's own splash ad; its image is null until it has been fetched. */
	public static AdData getBestAdData(Context context, String appid) {
		AdData data = new AdData();
		data.mAppid = appid;
		if (allReady(context)) {
			data.mImgData = BitmapFactory.decodeFile(SP.getBundleData(AdTag, "splashad_img"));
		}
		return data;
	}

	/** The app's own splash ad: the app it shows for and its image. */
	public static class AdData {
		public String mAppid;
		public Bitmap mImgData;
	}
}
