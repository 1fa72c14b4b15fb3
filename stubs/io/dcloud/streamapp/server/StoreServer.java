// Stands in for the stream-app server (replacement): one HTTP server on 127.0.0.1; so far it takes statistics, main and spare path.
package io.dcloud.streamapp.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class StoreServer {
	/** The log of statistics requests got (main and spare path), as path?query, in order. */
	public final BlockingQueue<String> statistics = new LinkedBlockingQueue<String>();
	/** The HTTP code statistics requests are answered with. */
	public volatile int statisticsCode = 200;
	/** While set, statistics requests get no answer before stop(), so their callers time out. */
	public volatile boolean statisticsHang;
	private final CountDownLatch stopped = new CountDownLatch(1);
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final HttpServer server;

	/** Starts on 127.0.0.1:port; port 0 picks a free one. */
	public StoreServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setExecutor(executor);
		server.createContext("/collect/startup", this::statistics);
		server.createContext("/spare", this::statistics);
		server.start();
	}

	/** The value for the meta-data STREAMAPP_BASE_SERVICE_URL. */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** The value for the meta-data STREAMAPP_SPARE_SERVICE_URL. */
	public String getSpareUrl() {
		return getBaseUrl() + "spare";
	}

	private void statistics(HttpExchange exchange) throws IOException {
		statistics.add(exchange.getRequestURI().toString());
		if (statisticsHang) {
			try {
				stopped.await();
			} catch (InterruptedException e) {
			}
		}
		exchange.sendResponseHeaders(statisticsCode, -1);
		exchange.close();
	}

	public void stop() {
		stopped.countDown();
		server.stop(0);
		executor.shutdownNow();
	}
}
