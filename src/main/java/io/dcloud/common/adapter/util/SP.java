package io.dcloud.common.adapter.util;

/**
 * Short form of PlatformUtil's settings bundles: the same store.
 */
public class SP {

	/**
	 * Null when the key was never set; the same bundle file as PlatformUtil, so each sees the
	 * other's writes.
	 */
	public static String getBundleData(String bundle, String key) {
		return PlatformUtil.getBundleData(bundle, key);
	}

	public static void setBundleData(String bundle, String key, String value) {
		PlatformUtil.setBundleData(bundle, key, value);
	}
}
