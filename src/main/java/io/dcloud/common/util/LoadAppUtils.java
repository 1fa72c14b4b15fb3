package io.dcloud.common.util;

import android.content.Context;

/**
 * Facts about the running application.
 */
public class LoadAppUtils {
	/** The application's label. */
	public static String getAppName(Context context) {
		// loadLabel falls back to the package name when the application has no label.
		return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
	}
}
