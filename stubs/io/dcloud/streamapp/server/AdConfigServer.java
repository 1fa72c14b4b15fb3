package io.dcloud.streamapp.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// Stand-in for the ad service on 127.0.0.1: answers the configuration pull (/config) with the JSON it is given, and accepts the ad statistics (/stat).
public class AdConfigServer {
	private final HttpServer mServer;
	/** The path and query of every request, in order. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

	/** Port 0 takes a free port. */
	public AdConfigServer(int port, String configJson) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().toString());
			byte[] body = (exchange.getRequestURI().getPath().endsWith("/config") ? configJson : "ok").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		mServer.start();
	}

	/** The base URL the meta-data DCLOUD_AD_SERVER takes. */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
	}

	public void stop() {
		mServer.stop(0);
	}
}
