/*
 * Builds alert dialogs in the platform's light device-default alert theme; callers add content and
 * create them.
 */
package io.dcloud.common.util;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Dialogs in the runtime's theme.
 */
public class DialogUtil {

	public static AlertDialog.Builder initDialogTheme(Context context) {
		return new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
	}
}
