/*
 * Caches the package name and the application's meta-data bundle; the bundle is loaded on the
 * first lookup.
 */
package io.dcloud.common.adapter.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The application's package name and manifest meta-data.
 */
public class AndroidResources {
	public static String packageName;
	private static Bundle sMetaData;

	public static void initAndroidResources(Context context) {
		packageName = context.getPackageName();
		// Clearing the cache makes the next getMetaValue read the meta-data again.
		sMetaData = null;
	}

	/** An application meta-data value as text, or null. */
	public static String getMetaValue(String key) {
		if (sMetaData == null) {
			Context context = PlatformUtil.getApplicationContext();
			try {
				ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				// Stores an empty bundle when the manifest has none, so later lookups skip the
				// package manager; after NameNotFound the cache stays null and the next call tries
				// again.
				sMetaData = info.metaData == null ? new Bundle() : info.metaData;
			} catch (PackageManager.NameNotFoundException e) {
				return null;
			}
		}
		Object value = sMetaData.get(key);
		return value == null ? null : String.valueOf(value);
	}
}
