package io.dcloud.common.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * HTTP requests of the runtime.
 */
public class NetTool {
	/** Connect and read timeout of httpGetThrows, in ms. */
	public static int sTimeout = 10000;

	/** The body of a 200 answer, or null for another answer or an error; a timeout is thrown. */
	public static String httpGetThrows(String url, boolean useCaches) throws SocketTimeoutException {
		try {
			HttpURLConnection connection = createConnection(new URL(url), "GET", sTimeout, true, true);
			connection.setUseCaches(useCaches);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return new String(IOUtil.getBytes(connection.getInputStream()), "UTF-8");
		} catch (SocketTimeoutException e) {
			throw e;
		} catch (IOException e) {
			return null;
		}
	}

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
