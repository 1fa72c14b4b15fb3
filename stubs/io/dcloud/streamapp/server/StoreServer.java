// Stands in for the stream-app server (replacement): one HTTP server on 127.0.0.1 serving a folder of apps (<id>/www/manifest.json …) and taking statistics;
// also for the ad service (stand-in): the ad configuration pull answers the JSON it is given.
package io.dcloud.streamapp.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreServer {
	/** The log of statistics requests got (main and spare path), as path?query, in order. */
	public final BlockingQueue<String> statistics = new LinkedBlockingQueue<String>();
	/** The HTTP code statistics requests are answered with. */
	public volatile int statisticsCode = 200;
	/** While set, statistics requests get no answer before stop(), so their callers time out. */
	public volatile boolean statisticsHang;
	/** The app lists got by check/update/list/v2 (its apps parameter), in order. */
	public final BlockingQueue<String> updateChecks = new LinkedBlockingQueue<String>();
	/** The ad service's requests got (config and stat), as path?query, in order. */
	public final List<String> adRequests = Collections.synchronizedList(new ArrayList<String>());
	/** The JSON the ad configuration pull (config) is answered with. */
	public volatile String adConfig = "{}";
	private final CountDownLatch stopped = new CountDownLatch(1);
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final HttpServer server;
	/** The apps served: one folder per appid, with www/manifest.json (id, name, description, version.name). */
	private final File apps;

	/** Starts on 127.0.0.1:port; port 0 picks a free one. */
	public StoreServer(int port) throws IOException {
		this(port, null);
	}

	/**
	 * Also serves the apps in the folder apps: apps/<id>/detail, icon, package.zip, v2/apps/detail and
	 * check/update/list/v2; the sitemaps are <id>/sitemap.json and, for all apps, sitemap.json.
	 */
	public StoreServer(int port, File apps) throws IOException {
		this.apps = apps;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setExecutor(executor);
		server.createContext("/collect/startup", this::statistics);
		server.createContext("/spare", this::statistics);
		server.createContext("/apps/", this::app);
		server.createContext("/v2/apps/detail", this::details);
		server.createContext("/check/update/list/v2", this::updates);
		server.createContext("/config", this::ad);
		server.createContext("/stat", this::ad);
		server.createContext("/sitemap.json", exchange -> send(exchange, read(new File(apps, "sitemap.json"))));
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

	/** The ad service: config answers adConfig, stat takes the ad statistics. */
	private void ad(HttpExchange exchange) throws IOException {
		adRequests.add(exchange.getRequestURI().toString());
		send(exchange, (exchange.getRequestURI().getPath().equals("/config") ? adConfig : "ok").getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * /apps/<id>/detail: the app's details; /apps/<id>/icon: www/icon.png; /apps/<id>/package.zip: www zipped,
	 * from the byte a "Range: bytes=N-" asks for (206). With __am=t, of the app's test/ build when it has one.
	 */
	private void app(HttpExchange exchange) throws IOException {
		String[] parts = exchange.getRequestURI().getPath().split("/");
		boolean test = test(exchange.getRequestURI().getQuery());
		File www = parts.length == 4 && apps != null ? www(parts[2], test) : null;
		byte[] body = null;
		if (www == null || !new File(www, "manifest.json").isFile()) {
			body = null;
		} else if (parts[3].equals("detail")) {
			body = detail(parts[2], test).toString().getBytes(StandardCharsets.UTF_8);
		} else if (parts[3].equals("icon") && new File(www, "icon.png").isFile()) {
			body = Files.readAllBytes(new File(www, "icon.png").toPath());
		} else if (parts[3].equals("package.zip")) {
			ByteArrayOutputStream zip = new ByteArrayOutputStream();
			try (ZipOutputStream out = new ZipOutputStream(zip)) {
				zip(out, www, "");
			}
			body = zip.toByteArray();
			String range = exchange.getRequestHeaders().getFirst("Range");
			if (range != null && range.matches("bytes=\\d{1,9}-")) {
				int from = Math.min(Integer.parseInt(range.substring(6, range.length() - 1)), body.length);
				exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
				send(exchange, 206, Arrays.copyOfRange(body, from, body.length));
				return;
			}
		}
		send(exchange, body);
	}

	/** Whether the query asks for test versions (__am=t). */
	private static boolean test(String query) {
		return query != null && Arrays.asList(query.split("&")).contains("__am=t");
	}

	/** Where the app's package is served, asking for its test build when test. */
	private String packageUrl(String appid, boolean test) {
		return getBaseUrl() + "apps/" + appid + "/package.zip" + (test ? "?__am=t" : "");
	}

	/** The app's www folder: its test/ build's when test and it has one. */
	private File www(String appid, boolean test) {
		File www = new File(apps, appid + "/test/www");
		return test && new File(www, "manifest.json").isFile() ? www : new File(apps, appid + "/www");
	}

	/** v2/apps/detail, POST appids=[ids]: {"list":[details of the served ones, sortindex = place among all served]}. */
	private void details(HttpExchange exchange) throws IOException {
		String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		JSONArray list = new JSONArray();
		try {
			JSONArray ids = new JSONArray(URLDecoder.decode(form.substring(form.indexOf('=') + 1), "UTF-8"));
			for (int i = 0; i < ids.length(); i++) {
				if (new File(apps, ids.getString(i) + "/www/manifest.json").isFile()) {
					list.put(detail(ids.getString(i), false));
				}
			}
			send(exchange, new JSONObject().put("list", list).toString().getBytes(StandardCharsets.UTF_8));
		} catch (JSONException e) {
			send(exchange, null);
		}
	}

	/**
	 * check/update/list/v2?apps=[{appid, version, sv}]: for each served app sent, the package when the version
	 * sent is older ("type":0) and its sitemap when the "sv" sent is older ("type":1 without a package);
	 * "status" names the sitemap of all apps when there is one.
	 */
	private void updates(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		boolean test = test(query);
		String sent = query == null || !query.startsWith("apps=") ? "[]" : URLDecoder.decode(query.substring(5).split("&")[0], "UTF-8");
		updateChecks.add(sent);
		try {
			JSONArray list = new JSONArray(), sentApps = new JSONArray(sent);
			for (int i = 0; i < sentApps.length(); i++) {
				JSONObject app = sentApps.getJSONObject(i);
				String appid = app.optString("appid");
				byte[] manifest = appid.isEmpty() ? null : read(new File(www(appid, test), "manifest.json"));
				if (manifest == null) {
					continue;
				}
				JSONObject version = new JSONObject(new String(manifest, StandardCharsets.UTF_8)).optJSONObject("version");
				byte[] sitemap = read(new File(apps, appid + "/sitemap.json"));
				JSONObject item = new JSONObject().put("appid", appid).put("type", 1).put("apptype", "wgt");
				if (older(app.optString("version"), version == null ? "" : version.optString("name"))) {
					item.put("type", 0).put("url", packageUrl(appid, test));
				}
				if (sitemap != null && older(app.optString("sv"), new JSONObject(new String(sitemap, StandardCharsets.UTF_8)).optString("version"))) {
					item.put("sitemap", new String(sitemap, StandardCharsets.UTF_8));
				}
				if (item.getInt("type") == 0 || item.has("sitemap")) {
					list.put(item);
				}
			}
			JSONObject status = new JSONObject().put("code", 0).put("url", new File(apps, "sitemap.json").isFile() ? getBaseUrl() + "sitemap.json" : "");
			send(exchange, new JSONObject().put("status", status).put("list", list).toString().getBytes(StandardCharsets.UTF_8));
		} catch (JSONException e) {
			send(exchange, null);
		}
	}

	/** Whether version a is older than b, by their dot-separated numbers ("1.9" < "1.10", "" < "1"). */
	private static boolean older(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < x.length || i < y.length; i++) {
			int d = Long.compare(number(i < x.length ? x[i] : "0"), number(i < y.length ? y[i] : "0"));
			if (d != 0) {
				return d < 0;
			}
		}
		return false;
	}

	private static long number(String part) {
		return part.matches("\\d{1,18}") ? Long.parseLong(part) : -1;
	}

	/** The file's bytes, or null when it is no file. */
	private static byte[] read(File file) throws IOException {
		return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
	}

	private JSONObject detail(String appid, boolean test) throws IOException {
		File www = www(appid, test);
		try {
			JSONObject manifest = new JSONObject(new String(Files.readAllBytes(new File(www, "manifest.json").toPath()), StandardCharsets.UTF_8));
			JSONObject version = manifest.optJSONObject("version");
			String[] served = apps.list();
			Arrays.sort(served);
			return new JSONObject().put("appid", appid).put("name", manifest.optString("name")).put("summary", manifest.optString("description"))
					.put("version", version == null ? "" : version.optString("name")).put("url", getBaseUrl() + "apps/" + appid + "/icon")
					.put("size", size(www)).put("package", packageUrl(appid, test))
					.put("sortindex", String.valueOf(Arrays.asList(served).indexOf(appid) + 1));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private static long size(File file) {
		File[] children = file.listFiles();
		long size = file.isFile() ? file.length() : 0;
		for (int i = 0; children != null && i < children.length; i++) {
			size += size(children[i]);
		}
		return size;
	}

	private static void zip(ZipOutputStream out, File dir, String prefix) throws IOException {
		File[] children = dir.listFiles();
		Arrays.sort(children);
		for (File child : children) {
			if (child.isDirectory()) {
				zip(out, child, prefix + child.getName() + "/");
			} else {
				ZipEntry entry = new ZipEntry(prefix + child.getName());
				entry.setTime(child.lastModified());
				out.putNextEntry(entry);
				out.write(Files.readAllBytes(child.toPath()));
				out.closeEntry();
			}
		}
	}

	/** 200 with the body, or 404 for null. */
	private static void send(HttpExchange exchange, byte[] body) throws IOException {
		send(exchange, 200, body);
	}

	private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
		exchange.sendResponseHeaders(body == null ? 404 : code, body == null ? -1 : body.length);
		if (body != null) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	public void stop() {
		stopped.countDown();
		server.stop(0);
		executor.shutdownNow();
	}
}
