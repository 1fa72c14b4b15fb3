package io.dcloud.common.util;

import org.json.JSONObject;

/**
 * JSON lookups.
 */
public class JSONUtil {

	/** The value of key as text, or null when it is absent. */
	public static String getString(JSONObject object, String key) {
		return object.optString(key, null);
	}
}
