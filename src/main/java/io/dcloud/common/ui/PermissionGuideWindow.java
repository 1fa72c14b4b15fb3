/*
 * Keeps one settings-guide dialog per activity: getInstance reuses the shared window while the
 * activity is the same, and showWindow replaces any dialog it shows with one whose button opens
 * the app's system details page.
 */
package io.dcloud.common.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import io.dcloud.common.util.DialogUtil;

/**
 * The window that asks the user to grant a permission in the app's settings.
 */
public class PermissionGuideWindow {
	private static PermissionGuideWindow sInstance;
	private final Activity activity;
	private AlertDialog dialog;

	private PermissionGuideWindow(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Activities are compared by identity, so a new activity object gets a fresh window, even of
	 * the same class.
	 */
	public static synchronized PermissionGuideWindow getInstance(Activity activity) {
		if (sInstance == null || sInstance.activity != activity) {
			sInstance = new PermissionGuideWindow(activity);
		}
		return sInstance;
	}

	/** Shows the message; its button opens the app's settings page. */
	public void showWindow(String message) {
		// Dismissing first keeps at most one dialog of this window on screen when showWindow is
		// called twice.
		dismissWindow();
		dialog = DialogUtil.initDialogTheme(activity).setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
								Uri.fromParts("package", activity.getPackageName(), null)));
					}
				}).create();
		dialog.show();
	}

	public void dismissWindow() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}
}
