package io.dcloud.appstream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One app of the catalogue: the store's details and its install record (InstallState 3 = installed).
 */
public class AppInfo {
	public String appid, name, summary, version, icon, sortindex, LastRunDate, localVersion;
	public int InstallState, liImage;
	public boolean StoreUp;
	public long installdata, runtimes, size;
	/** When the launcher last started it (ms); not saved. */
	public long lastStartTime;

	/** The record as StreamAppManager saves it and loadAppList reads it back. */
	public JSONObject toJson() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("appid", appid);
			jo.put("name", name);
			jo.put("summary", summary);
			jo.put("version", version);
			// The icon goes under the key "url", and fromJson reads it back from there.
			jo.put("url", icon);
			jo.put("InstallState", InstallState);
			jo.put("StoreUp", StoreUp);
			jo.put("installdata", installdata);
			jo.put("runtimes", runtimes);
			jo.put("sortindex", sortindex);
			jo.put("LastRunDate", LastRunDate);
			jo.put("localVersion", localVersion);
			jo.put("size", size);
			// liImage is saved under "iconv".
			jo.put("iconv", liImage);
		} catch (JSONException e) {
			// A failed put gives the caller null rather than a partial record.
			return null;
		}
		return jo;
	}

	/** An app from the store's detail (the same keys as toJson); throws on text that is no JSON. */
	public static AppInfo fromJson(String appid, String json) throws JSONException {
		JSONObject jo = new JSONObject(json);
		AppInfo info = new AppInfo();
		// The JSON's own appid wins; the argument is used only when the key is absent.
		info.appid = jo.optString("appid", appid);
		// optString without a fallback gives "" for a missing key, so these fields are never null.
		info.name = jo.optString("name");
		info.summary = jo.optString("summary");
		info.version = jo.optString("version");
		info.icon = jo.optString("url");
		info.InstallState = jo.optInt("InstallState");
		info.sortindex = jo.optString("sortindex");
		info.size = jo.optLong("size");
		return info;
	}
}
