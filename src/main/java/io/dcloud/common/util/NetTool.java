package io.dcloud.common.util;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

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
			// getResponseCode sends the request; redirects are followed before the code is read.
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

	/** The body of a 200 answer; another answer or an error throws. */
	public static byte[] httpGetThrows(String url) throws IOException {
		return read(createConnection(new URL(url), "GET", sTimeout, true, true));
	}

	/** The body of a 200 answer, or null. */
	public static byte[] httpGet(String url) {
		try {
			return httpGetThrows(url);
		} catch (IOException e) {
			return null;
		}
	}

	/** Posts body with the given headers; the body of a 200 answer, another answer or an error throws. */
	public static byte[] httpPost(String url, String body, HashMap<String, String> headers) throws IOException {
		HttpURLConnection connection = createConnection(new URL(url), "POST", sTimeout, true, true);
		// headers must not be null.
		for (Map.Entry<String, String> header : headers.entrySet()) {
			connection.setRequestProperty(header.getKey(), header.getValue());
		}
		// Must be set before getOutputStream, which otherwise throws.
		connection.setDoOutput(true);
		OutputStream out = connection.getOutputStream();
		out.write(body.getBytes("UTF-8"));
		out.close();
		// The body is sent by now; read then checks the answer's code.
		return read(connection);
	}

	private static byte[] read(HttpURLConnection connection) throws IOException {
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			// The message names code and URL, e.g. "HTTP 404 <url>".
			throw new IOException("HTTP " + connection.getResponseCode() + " " + connection.getURL());
		}
		return IOUtil.getBytes(connection.getInputStream());
	}

	public static HttpURLConnection createConnection(URL url, String method, int timeout, boolean doInput, boolean followRedirects) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod(method);
		// The same value for connect and read, each in ms; 0 would wait without limit.
		connection.setConnectTimeout(timeout);
		connection.setReadTimeout(timeout);
		connection.setDoInput(doInput);
		connection.setInstanceFollowRedirects(followRedirects);
		return connection;
	}
}
