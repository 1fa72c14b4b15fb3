package io.dcloud.common.adapter.util;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.webkit.WebView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

/**
 * Platform helpers: the settings bundles (one SharedPreferences file each), reflection, files.
 */
public class PlatformUtil {

	/** The application context of this process. */
	public static Context getApplicationContext() {
		// Answers the Application of this process without needing a Context passed in.
		return ActivityThread.currentApplication();
	}

	public static SharedPreferences getOrCreateBundle(String bundle) {
		return getApplicationContext().getSharedPreferences(bundle, Context.MODE_PRIVATE);
	}

	public static String getBundleData(String bundle, String key) {
		return getOrCreateBundle(bundle).getString(key, null);
	}

	public static void setBundleData(String bundle, String key, String value) {
		// commit() writes at once, so the value is stored when this returns; the calling thread
		// waits for the write.
		getOrCreateBundle(bundle).edit().putString(key, value).commit();
	}

	public static void removeBundleData(String bundle, String key) {
		getOrCreateBundle(bundle).edit().remove(key).commit();
	}

	/** Calls a method without arguments; a missing class or method, or a failure inside, answers null. */
	public static Object invokeMethod(String className, String methodName, Object receiver) {
		return invokeMethod(className, methodName, receiver, new Class[0], new Object[0]);
	}

	/** Calls a method (static when receiver is null); a missing class or method, or a failure inside, answers null. */
	public static Object invokeMethod(String className, String methodName, Object receiver, Class[] types, Object[] args) {
		try {
			// getMethod finds public methods only, inherited ones included; types must match the
			// declared parameter types exactly.
			Method method = Class.forName(className).getMethod(methodName, types);
			return method.invoke(receiver, args);
		} catch (Throwable e) {
			Logger.d("PlatformUtil", "invokeMethod " + className + "." + methodName + " " + e);
			return null;
		}
	}

	/** Gives this process's web views their own data folder, as Android 9 asks of a second process. */
	public static void disableWebViewMultiProcess(Context context) {
		if (Build.VERSION.SDK_INT >= 28) {
			String process = android.app.Application.getProcessName();
			// The main process keeps the default folder; only other processes get their own name
			// as suffix.
			if (process != null && !process.equals(context.getPackageName())) {
				try {
					// Must run before any WebView exists in this process; later it throws
					// IllegalStateException, which is only logged.
					WebView.setDataDirectorySuffix(process);
				} catch (IllegalStateException e) {
					Logger.d("PlatformUtil", "disableWebViewMultiProcess " + e);
				}
			}
		}
	}

	/** Opens a file path; null when it can't be read. */
	public static InputStream getInputStream(String path, int type) {
		try {
			return new FileInputStream(path);
		} catch (IOException e) {
			return null;
		}
	}
}
