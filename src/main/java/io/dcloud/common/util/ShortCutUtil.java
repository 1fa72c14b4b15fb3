package io.dcloud.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.widget.Toast;

import io.dcloud.common.DHInterface.IApp;

import org.json.JSONObject;

/**
 * Home-screen shortcuts of stream apps (pinned shortcuts, Android 8 and later).
 */
public class ShortCutUtil {
	/** The shortcut activity an SDK host names; none here. */
	public static String activityNameSDK;

	/** Whether a pinned shortcut with this label exists. */
	public static boolean hasShortcut(Context context, String name) {
		// Pinned shortcuts exist from Android 8 (API 26); before that the answer is always false.
		if (Build.VERSION.SDK_INT < 26) {
			return false;
		}
		for (ShortcutInfo info : context.getSystemService(ShortcutManager.class).getPinnedShortcuts()) {
			// Matched by label only, so two apps with the same name count as one.
			if (name != null && name.equals(String.valueOf(info.getShortLabel()))) {
				return true;
			}
		}
		return false;
	}

	/** Asks the launcher to pin a shortcut that starts activityClassName as a shortcut start of the appid (and extra, if any). */
	public static void createShortcutToDeskTop(Context context, String appid, String name, Bitmap icon, String activityClassName, JSONObject extra, boolean toast) {
		if (Build.VERSION.SDK_INT < 26) {
			return;
		}
		// setIntent requires an action, hence ACTION_MAIN; the appid is also the shortcut id
		// below, so pinning the same appid again names the same shortcut.
		Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(context, activityClassName).putExtra("appid", appid)
				.putExtra("from_short_cut_start", true).putExtra("short_cut_appid", appid);
		if (extra != null) {
			intent.putExtra("extra", extra.toString());
		}
		// setShortLabel refuses an empty name, so name must not be null or empty.
		ShortcutInfo.Builder builder = new ShortcutInfo.Builder(context, appid).setShortLabel(name).setIntent(intent);
		if (icon != null) {
			builder.setIcon(Icon.createWithBitmap(icon));
		}
		// Only a request: the launcher asks the user, and nothing reports the result back here.
		context.getSystemService(ShortcutManager.class).requestPinShortcut(builder.build(), null);
	}

	/**
	 * Creates the app's shortcut, to the activity the intent names in short_cut_class_name, else the
	 * app's own; 1 while it waits for the shortcut permission (checked first when checkPermission).
	 */
	public static int createShortcutGuide(IApp app, String iconPath, Object callback, boolean showToast, boolean checkPermission, boolean force) {
		Activity activity = app.getActivity();
		if (checkPermission && AppPermissionUtil.checkNoShortcutPermionGuide(activity, app.obtainAppName(), showToast, app, app.obtainAppId(), callback, force) == 1) {
			return 1;
		}
		String className = activity.getIntent().getStringExtra("short_cut_class_name");
		// decodeFile answers null for a missing or unreadable file; the shortcut then gets no icon
		// of its own.
		createShortcutToDeskTop(activity, app.obtainAppId(), app.obtainAppName(), BitmapFactory.decodeFile(iconPath),
				className != null ? className : activity.getClass().getName(), null, showToast);
		return 0;
	}

	/** Tells the user the shortcut was sent to the home screen. */
	public static void runShortCutToast(Context context) {
		Toast.makeText(context, "已创建桌面快捷方式", Toast.LENGTH_SHORT).show();
	}
}
