package io.dcloud.common.constant;

import io.dcloud.common.adapter.util.AndroidResources;

/**
 * The runtime's names and its server addresses, read from application meta-data.
 */
public class StringConst {
	/** The launcher's folder (catalogue, splash/, apps/), ending with "/"; DeviceInfo.initPath sets it. */
	public static String STREAMAPP_KEY_ROOTPATH;

	/** The stream-app server's base URL, ending with "/". */
	public static String STREAMAPP_KEY_BASESERVICEURL() {
		return AndroidResources.getMetaValue("STREAMAPP_BASE_SERVICE_URL");
	}

	/** The spare statistics server's URL, put in place of the base URL's "collect/startup". */
	public static String STREAMAPP_KEY_SPARESERVICEURL() {
		return AndroidResources.getMetaValue("STREAMAPP_SPARE_SERVICE_URL");
	}

	/** Whether url is on the main host and a spare host is set; false for a url already changed. */
	public static boolean canChangeHost(String url) {
		String host = AndroidResources.getMetaValue("STREAMAPP_HOST");
		String spare = AndroidResources.getMetaValue("STREAMAPP_SPARE_HOST");
		// host != spare keeps a url from being "changed" to itself; the host must be followed
		// directly by "/", so "//host:8080/" does not match.
		return url != null && host != null && spare != null && !host.equals(spare) && url.contains("//" + host + "/");
	}

	/** The same url on the spare host. */
	public static String changeHost(String url) {
		// Every occurrence is replaced; a missing meta value is joined in as the text "null", so
		// check canChangeHost first.
		return url.replace("//" + AndroidResources.getMetaValue("STREAMAPP_HOST") + "/", "//" + AndroidResources.getMetaValue("STREAMAPP_SPARE_HOST") + "/");
	}
}
