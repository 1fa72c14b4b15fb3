package io.dcloud.common.util;

import org.json.JSONObject;

/**
 * JSON lookups.
 */
public class JSONUtil {

	/** The value of key as text, or null when it is absent. */
	public static String getString(JSONObject object, String key) {
		// A present non-string value comes back as its text, e.g. 5 as "5".
		return object.optString(key, null);
	}

	/** The object under key, or null when it is absent or no object. */
	public static JSONObject getJSONObject(JSONObject object, String key) {
		return object.optJSONObject(key);
	}
}
