/*
 * Runs downloads and app-package installs against a local HttpServer and checks the files, the
 * resume requests and the results. The server serves bodies from the files map. It logs each
 * request as its path, plus the Range header when there is one, into requests. It holds /slow
 * until the gate is released, redirects /moved to /file and answers 404 for unknown paths. Tasks
 * go through the DownloadTaskManager singleton. The callback queues "result/errCode" strings, and
 * a receiver queues download-finish broadcasts, so each test waits with timed polls on these
 * queues.
 */
package io.dcloud.streamdownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;

import com.sun.net.httpserver.HttpServer;

import io.dcloud.appstream.db.DownloadDao;
import io.dcloud.appstream.db.DownloadInfo;
import io.dcloud.common.adapter.util.DeviceInfo;
import io.dcloud.streamapp.server.StoreServer;
import io.dcloud.streamdownload.utils.AppStreamUtils;
import io.dcloud.streamdownload.utils.AppidUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StreamDownloadTest {
	/**
	 * 20 bytes; a partial run keeps the first 8, so a resume must fetch the other 12.
	 */
	private static final byte[] BODY = "0123456789abcdefghij".getBytes();
	/**
	 * Request path to response body; a test may add entries before it triggers a request.
	 */
	private final Map<String, byte[]> files = new HashMap<>();
	/**
	 * One entry per request, either "/file" or "/file bytes=8-".
	 */
	private final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
	private final BlockingQueue<String> results = new LinkedBlockingQueue<>();
	private final BlockingQueue<Intent> broadcasts = new LinkedBlockingQueue<>();
	/**
	 * Starts with no permits, so each /slow request waits for one release.
	 */
	private final Semaphore gate = new Semaphore(0);
	/**
	 * Records e.g. "1/0" for result 1 with error code 0.
	 */
	private final DownloadCallback callback = (url, path, tag, result, errCode) -> results.add(result + "/" + errCode);
	private Context ctx;
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		// Code that checks the external storage state sees it as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ctx = RuntimeEnvironment.getApplication();
		DeviceInfo.initPath(ctx);
		files.put("/file", BODY);
		files.put("/slow", BODY);
		files.put("/bad.zip", BODY);
		// Port 0 lets the system choose a free port; url() reads the chosen port back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A pool of threads, so a /slow request held at the gate does not stall the other
		// requests.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			String range = ex.getRequestHeaders().getFirst("Range");
			requests.add(range == null ? path : path + " " + range);
			try {
				// Waits for a release; an interrupt just lets the request go on.
				if (path.equals("/slow")) gate.acquire();
			} catch (InterruptedException e) {
			}
			byte[] body = files.get(path);
			// Keeps only the digits of the header, so "bytes=8-" gives 8.
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
			// Checked before the missing-body case, because /moved has no body and would otherwise
			// get a 404.
			if (path.equals("/moved")) {
				ex.getResponseHeaders().add("Location", url("/file"));
				ex.sendResponseHeaders(302, -1);
			} else if (body == null) {
				ex.sendResponseHeaders(404, -1);
			} else {
				// For a range starting at 8, this sends 206 with 20 − 8 = 12 bytes; a length of -1
				// sends no body.
				ex.sendResponseHeaders(range == null ? 200 : 206, body.length - from);
				ex.getResponseBody().write(body, from, body.length - from);
			}
			ex.close();
		});
		server.start();
		HandlerThread thread = new HandlerThread("broadcasts");
		thread.start();
		// The receiver runs on its own HandlerThread, not the main looper, so intents reach the
		// queue while the test thread blocks in poll.
		ctx.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent);
			}
		}, new IntentFilter(AppStreamUtils.ACTION_DOWNLOAD_FINISH), null, new Handler(thread.getLooper()), Context.RECEIVER_NOT_EXPORTED);
	}

	@After
	public void tearDown() {
		// Frees any /slow handler still waiting before the server stops.
		gate.release(9);
		server.stop(0);
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private String target() {
		// The finished file; a download in progress uses this path with ".download" appended.
		return DeviceInfo.sBaseFsRootPath + "d/file.bin";
	}

	private String run(DownloadTask task) throws InterruptedException {
		DownloadTaskManager.getInstance().add(task);
		// Waits up to 10 seconds for the callback and returns null on a timeout.
		return results.poll(10, TimeUnit.SECONDS);
	}

	private String download(String path) throws InterruptedException {
		return run(new DownloadTask(ctx, url(path), target(), 0, "t", false, callback, null, false));
	}

	private void leavePartial() throws Exception {
		leavePartial(BODY);
	}

	/** The first 8 bytes of body in the temp file and their record, as an interrupted run leaves them. */
	private void leavePartial(byte[] body) throws Exception {
		// The temp file and a DownloadDao record keyed by its path, with 8 of the body's bytes
		// marked as downloaded.
		File temp = new File(target() + ".download");
		temp.getParentFile().mkdirs();
		Files.write(temp.toPath(), Arrays.copyOf(body, 8));
		DownloadInfo info = new DownloadInfo();
		info.setPath(temp.getPath());
		info.setDownloaded(8);
		info.setTotal(body.length);
		DownloadDao dao = DownloadDao.getInstance(ctx);
		dao.add(info);
		dao.close();
	}

	private void assertDownloaded() throws Exception {
		// The whole body is in the target, the temp file is gone and its record has been deleted.
		assertArrayEquals(BODY, Files.readAllBytes(new File(target()).toPath()));
		assertFalse(new File(target() + ".download").exists());
		assertNull(DownloadDao.getInstance(ctx).getInfo(target() + ".download"));
	}

	@Test
	public void downloadWritesTheTargetAndReportsOk() throws Exception {
		assertEquals("1/0", download("/file"));
		assertDownloaded();
	}

	@Test
	public void resumeAsksForTheRest() throws Exception {
		leavePartial();
		assertEquals("1/0", download("/file"));
		// The resume asks only for the bytes after the 8 already kept.
		assertEquals("/file bytes=8-", requests.poll());
		assertDownloaded();
	}

	@Test
	public void resumedStorePackageEndsWhole() throws Exception {
		File apps = Files.createTempDirectory("apps").toFile();
		new File(apps, "P1/www").mkdirs();
		Files.write(new File(apps, "P1/www/manifest.json").toPath(), "{\"id\":\"P1\"}".getBytes());
		StoreServer store = new StoreServer(0, apps);
		try {
			String url = store.getBaseUrl() + "apps/P1/package.zip";
			// The whole package is fetched first, so its first 8 bytes can be left as the partial
			// file and the result compared byte for byte.
			byte[] zip = new URL(url).openStream().readAllBytes();
			leavePartial(zip);
			assertEquals("1/0", run(new DownloadTask(ctx, url, target(), 0, "t", false, callback, null, false)));
			assertArrayEquals(zip, Files.readAllBytes(new File(target()).toPath()));
		} finally {
			store.stop();
		}
	}

	@Test
	public void resumedRequestFollowsA302() throws Exception {
		leavePartial();
		assertEquals("1/0", download("/moved"));
		// The Range header goes out on the first request and again on the redirected one.
		assertEquals("/moved bytes=8-", requests.poll());
		assertEquals("/file bytes=8-", requests.poll());
		assertDownloaded();
	}

	@Test
	public void notFoundReportsResult3() throws Exception {
		// A 404 gives result 3 with error code 5, and no target file is created.
		assertEquals("3/5", download("/none"));
		assertFalse(new File(target()).exists());
	}

	@Test
	public void plainTaskDownloads() throws Exception {
		assertEquals("1/0", run(new StreamJsonDownloadTask(ctx, url("/file"), target(), 0, "t", false, callback, null, false)));
		assertArrayEquals(BODY, Files.readAllBytes(new File(target()).toPath()));
	}

	@Test
	public void cancelDropsTheQueuedTaskAfterAnotherFinished() throws Exception {
		// Both /slow tasks reach the server before C1's package, so C1's download waits in the
		// queue behind them.
		DownloadTaskManager.getInstance().add(new DownloadTask(ctx, url("/slow"), target() + "1", 0, "t", false, callback, null, false));
		DownloadTaskManager.getInstance().add(new DownloadTask(ctx, url("/slow"), target() + "2", 0, "t", false, callback, null, false));
		ZipFileTaskManager manager = new ZipFileTaskManager(ctx);
		manager.downloadApp("C1", url("/file"), 7, "tag");
		gate.release();
		assertEquals("1/0", results.poll(10, TimeUnit.SECONDS));
		// C1 is cancelled after one /slow task has finished but before it could start.
		manager.cancelDownload(url("/file"), 7);
		gate.release();
		assertEquals("1/0", results.poll(10, TimeUnit.SECONDS));
		// A later task still runs, so the queue moves on; the request log shows /file was never
		// fetched and no install was broadcast.
		assertEquals("3/5", download("/none"));
		assertEquals("[/slow, /slow, /none]", requests.toString());
		assertNull(broadcasts.poll());
	}

	@Test
	public void installUnzipsFlagsAndBroadcastsThenOnlyBroadcasts() throws Exception {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		// A zip with a single entry, js/app.js, containing BODY.
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("js/app.js"));
			out.write(BODY);
		}
		files.put("/app.zip", zip.toByteArray());
		ZipFileTaskManager manager = new ZipFileTaskManager(ctx);
		manager.downloadApp("A1", url("/app.zip"), 0, "tag");
		Intent intent = broadcasts.poll(10, TimeUnit.SECONDS);
		assertEquals(1, intent.getIntExtra("result", 0));
		assertEquals("A1", intent.getStringExtra("appid"));
		assertEquals(AppidUtils.getWWWFilePathByAppid("A1"), intent.getStringExtra("path"));
		assertArrayEquals(BODY, Files.readAllBytes(new File(AppidUtils.getWWWFilePathByAppid("A1") + "/js/app.js").toPath()));
		// A successful install writes a .complete marker in the app's folder.
		assertTrue(new File(AppidUtils.getAppFilePathByAppid("A1"), ".complete").exists());

		// The second install for A1 broadcasts success again without a second request for the
		// package.
		manager.downloadApp("A1", url("/app.zip"), 0, "tag");
		assertEquals(1, broadcasts.poll(10, TimeUnit.SECONDS).getIntExtra("result", 0));
		assertEquals("/app.zip", requests.poll());
		assertNull(requests.poll());
	}

	@Test
	public void notFoundPackageKeepsWwwAndBroadcasts3() throws Exception {
		// A www folder already exists, so the test can check that a 404 leaves it in place.
		new File(AppidUtils.getWWWFilePathByAppid("N1")).mkdirs();
		new ZipFileTaskManager(ctx).downloadApp("N1", url("/none.zip"), 0, "tag");
		assertEquals(3, broadcasts.poll(10, TimeUnit.SECONDS).getIntExtra("result", 0));
		assertTrue(new File(AppidUtils.getWWWFilePathByAppid("N1")).exists());
	}

	@Test
	public void badZipCleansUpAndBroadcastsFailure() throws Exception {
		new File(AppidUtils.getWWWFilePathByAppid("B1")).mkdirs();
		// BODY is not a zip, so unpacking fails with result 2 and both the www folder and
		// install.wgt are removed.
		new ZipFileTaskManager(ctx).downloadApp("B1", url("/bad.zip"), 0, "tag");
		assertEquals(2, broadcasts.poll(10, TimeUnit.SECONDS).getIntExtra("result", 0));
		assertFalse(new File(AppidUtils.getWWWFilePathByAppid("B1")).exists());
		assertFalse(new File(AppidUtils.getAppFilePathByAppid("B1") + "/install.wgt").exists());
	}
}
