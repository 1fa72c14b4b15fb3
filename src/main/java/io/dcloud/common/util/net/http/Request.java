/*
 * Reads one request chunk from a stream, keeps its raw text and takes the second space-separated
 * token, minus a leading slash, as the URI; call parse before the getters.
 */
package io.dcloud.common.util.net.http;

import java.io.IOException;
import java.io.InputStream;

public class Request {
	private String     uri;
	private String mData;
	private InputStream input;

	public Request(InputStream input) {
		this.input = input;
	}

	public void parse() {
		StringBuffer request = new StringBuffer(2048);
		int i;
		byte[] buffer = new byte[2048];
		try {
			// One read call only, so any bytes it does not return, including all past 2048, are
			// ignored.
			i = input.read(buffer);
		} catch (IOException e) {
			e.printStackTrace();
			i = -1;
		}
		for (int j = 0; j < i; j++) {
			// Each byte becomes one char (0 to 255), so multi-byte text is not decoded.
			request.append((char) (buffer[j] & 0xFF));
		}
		//最开始的没有解析 GET POST 直接parseUri
		mData = request.toString();
		uri = parseUri(mData);
		uri = uri != null && uri.startsWith("/")?uri.substring(1):uri;
	}

	/**
	 * "GET /a.html HTTP/1.1" gives "/a.html"; fewer than two spaces gives null.
	 */
	private String parseUri(String requestString) {
		int index1, index2;
		index1 = requestString.indexOf(' ');
		if (index1 != -1) {
			index2 = requestString.indexOf(' ', index1 + 1);
			if (index2 > index1)
				return requestString.substring(index1 + 1, index2);
		}
		return null;
	}

	public String getUri() {
		return uri;
	}

	public String getData() {
		return mData;
	}
}
