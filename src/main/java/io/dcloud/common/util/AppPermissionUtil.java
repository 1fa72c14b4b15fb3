package io.dcloud.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.ui.PermissionGuideWindow;

/**
 * Checks of the permissions the app's features need.
 */
public class AppPermissionUtil {
	public static final String SHORTCUT_PERMISSION = "com.android.launcher.permission.INSTALL_SHORTCUT";

	/**
	 * 0 when the app may create desktop shortcuts; else 1, and the permission guide shows on the
	 * app's activity.
	 */
	public static int checkNoShortcutPermionGuide(Context context, String appName, boolean showToast, IApp app, String appid, Object callback, boolean force) {
		if (context.checkSelfPermission(SHORTCUT_PERMISSION) == PackageManager.PERMISSION_GRANTED) {
			return 0;
		}
		// Without an app, context must be an Activity, or the cast throws ClassCastException.
		Activity activity = app != null ? app.getActivity() : (Activity) context;
		PermissionGuideWindow.getInstance(activity).showWindow("请在设置中允许\"" + appName + "\"创建桌面快捷方式");
		return 1;
	}
}
