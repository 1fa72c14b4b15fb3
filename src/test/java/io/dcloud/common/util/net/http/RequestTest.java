/*
 * Parses raw request text with Request and checks the path and the text it keeps. The whole input
 * is kept as data. The path is expected between the first two spaces, without its leading slash,
 * and to be null when the line has no two spaces.
 */
package io.dcloud.common.util.net.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class RequestTest {

	private static Request parse(String text) {
		Request request = new Request(new ByteArrayInputStream(text.getBytes()));
		request.parse();
		return request;
	}

	@Test
	public void getLineGivesPathWithoutLeadingSlashAndWholeTextAsData() {
		String text = "GET /apps/H5A/www/index.html HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n";
		Request request = parse(text);
		assertEquals("apps/H5A/www/index.html", request.getUri());
		assertEquals(text, request.getData());
	}

	@Test
	public void lineWithoutTwoSpacesGivesNullUri() {
		Request request = parse("GET/index.html");
		assertNull(request.getUri());
		assertEquals("GET/index.html", request.getData());
	}
}
