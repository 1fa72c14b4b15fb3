/*
 * Parses the update-list answer once into a status and a list of items; each item keeps its JSON
 * object and reads fields on request.
 */
package io.dcloud.appstream.update;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The answer of check/update/list/v2:
 * {"status":{"code":0,"url":sitemap url},"list":[{"appid","type","apptype","url","sitemap"}]}.
 */
public class AppUpdateResult {
	private UpdateStatus status;
	/**
	 * Filled only by parse; getItems returns this list itself, so callers change it in place.
	 */
	private final ArrayList<AppUpdateItem> items = new ArrayList<AppUpdateItem>();

	/** The parsed answer, or null for text that is no such JSON. */
	public static AppUpdateResult parse(String text) {
		try {
			JSONObject root = new JSONObject(text);
			AppUpdateResult result = new AppUpdateResult();
			JSONObject status = root.optJSONObject("status");
			if (status != null) {
				// A missing code reads as -1; without a status object, getStatus returns null.
				result.status = new UpdateStatus(status.optInt("code", -1), status.optString("url"));
			}
			JSONArray list = root.optJSONArray("list");
			// A missing list leaves items empty; an element that is not an object throws, and the
			// whole parse returns null.
			for (int i = 0; list != null && i < list.length(); i++) {
				result.items.add(new AppUpdateItem(list.getJSONObject(i)));
			}
			return result;
		} catch (Exception e) {
			return null;
		}
	}

	public UpdateStatus getStatus() {
		return status;
	}

	public ArrayList<AppUpdateItem> getItems() {
		return items;
	}

	public static class UpdateStatus {
		private final int code;
		private final String url;

		UpdateStatus(int code, String url) {
			this.code = code;
			this.url = url;
		}

		public int getCode() {
			return code;
		}

		public String getUrl() {
			return url;
		}
	}

	public static class AppUpdateItem {
		private final JSONObject item;

		AppUpdateItem(JSONObject item) {
			this.item = item;
		}

		/**
		 * Missing keys give empty text, and getType gives 0.
		 */
		public String getAppId() {
			return item.optString("appid");
		}

		public int getType() {
			return item.optInt("type");
		}

		public String getAppType() {
			return item.optString("apptype");
		}

		public String getDownloadUrl() {
			return item.optString("url");
		}

		public String getSiteMapContent() {
			return item.optString("sitemap");
		}
	}
}
