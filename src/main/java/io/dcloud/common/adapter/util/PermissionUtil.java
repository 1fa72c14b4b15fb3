/*
 * Answers a permission request from what the app already holds, without asking the user:
 * usePermission turns the group into a permission name, checks it through checkSelfPermission, and
 * calls one of the Request's two callbacks.
 */
package io.dcloud.common.adapter.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Runtime permission checks.
 */
public class PermissionUtil {

	/**
	 * usePermission calls exactly one of these, on the caller's thread, with the resolved
	 * permission name.
	 */
	public static abstract class Request {
		public abstract void onGranted(String permission);

		public abstract void onDenied(String permission);
	}

	/** Answers the request for a permission group ("STORAGE") from what the app holds now. */
	public static void usePermission(Activity activity, boolean showGuide, String group, Request request) {
		// Only the exact text "STORAGE" maps to WRITE_EXTERNAL_STORAGE; any other group, such as a
		// full permission name, passes through unchanged.
		String permission = "STORAGE".equals(group) ? Manifest.permission.WRITE_EXTERNAL_STORAGE : group;
		if (checkSelfPermission(activity, permission, null) == PackageManager.PERMISSION_GRANTED) {
			request.onGranted(permission);
		} else {
			request.onDenied(permission);
		}
	}

	/** PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1). */
	public static int checkSelfPermission(Activity activity, String permission, String appName) {
		return activity.checkSelfPermission(permission);
	}

	public static boolean isEMUIRom(Context context) {
		return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER);
	}
}
