package io.dcloud.common.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP requests of the runtime.
 */
public class NetTool {

	public static HttpURLConnection createConnection(URL url, String method, int timeout, boolean doInput, boolean followRedirects) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod(method);
		connection.setConnectTimeout(timeout);
		connection.setReadTimeout(timeout);
		connection.setDoInput(doInput);
		connection.setInstanceFollowRedirects(followRedirects);
		return connection;
	}
}
