package io.dcloud.common.adapter.util;

/**
 * Calls into optional SDKs by reflection; an SDK that is absent answers null.
 */
public class InvokeExecutorHelper {

	/** The push SDK's helper (not part of this program). */
	public static class QHPushHelper {
		private static final String CLASS_NAME = "io.dcloud.push.StreamPushHelper";

		public static Object invoke(String method, Object... args) {
			Class[] types = new Class[args.length];
			for (int i = 0; i < args.length; i++) {
				// A null argument is typed Object, and an int is typed Integer. A method with
				// other parameter types needs the overload taking types.
				types[i] = args[i] == null ? Object.class : args[i].getClass();
			}
			return invoke(method, types, args);
		}

		public static Object invoke(String method, Class[] types, Object... args) {
			return PlatformUtil.invokeMethod(CLASS_NAME, method, null, types, args);
		}
	}
}
