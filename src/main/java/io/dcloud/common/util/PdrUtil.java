package io.dcloud.common.util;

import android.graphics.Color;
import android.os.Environment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Small text, number and path helpers of the runtime.
 */
public class PdrUtil {

	public static boolean isEmpty(Object value) {
		// Only null and the empty String; whitespace and other empty objects count as set.
		return value == null || (value instanceof String && ((String) value).length() == 0);
	}

	public static boolean isEquals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/** URL-encodes a value as UTF-8; null stays null. */
	public static String encodeURL(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported, so this branch does not run in practice.
			return value;
		}
	}

	/** A colour such as "#RRGGBB" or "red"; -1 when it can't be parsed. */
	public static int stringToColor(String value) {
		if (isEmpty(value)) {
			// -1 is also opaque white (0xFFFFFFFF), so callers can't tell it from "#FFFFFF".
			return -1;
		}
		try {
			return Color.parseColor(value);
		} catch (IllegalArgumentException e) {
			return -1;
		}
	}

	/** Whether a path is an absolute path on the device's storage. */
	public static boolean isDeviceRootDir(String path) {
		if (path == null) {
			return false;
		}
		String root = Environment.getExternalStorageDirectory().getAbsolutePath();
		return path.startsWith(root) || path.startsWith("/sdcard/") || path.startsWith("/storage/") || path.startsWith("/data/");
	}

	/**
	 * A size against the screen: "50%" of screenPx, "120px" as pixels, a plain number as dp
	 * (times density); anything else is def.
	 */
	public static int convertToScreenInt(String value, int screenPx, int def, float density) {
		if (isEmpty(value)) {
			return def;
		}
		value = value.trim();
		try {
			if (value.endsWith("%")) {
				// E.g. "50%" of 1080 gives 540; fractions are cut off.
				return (int) (screenPx * Float.parseFloat(value.substring(0, value.length() - 1)) / 100);
			}
			if (value.endsWith("px")) {
				// E.g. "120px" gives 120, with no density applied.
				return (int) Float.parseFloat(value.substring(0, value.length() - 2));
			}
			// E.g. "100" at density 2 gives 200; "100dp" does not parse and gives def.
			return (int) (Float.parseFloat(value) * density);
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
