package io.dcloud.common.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The phone's identity, as far as the app may read it.
 */
public class TelephonyUtil {

	/** The device id, or "" when the platform gives none (the usual case since Android 10). */
	@SuppressWarnings("deprecation")
	public static String getIMEI(Context context) {
		try {
			String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			return id == null ? "" : id;
		} catch (SecurityException e) {
			return "";
		}
	}
}
