/*
 * Sends statistics commits to a local StoreServer and checks the query paths it receives and what
 * is cached afterwards. setUp puts the server's base and spare URLs into the application's
 * meta-data before AndroidResources is initialised. It also records two points of the stream-app
 * PointTime. Each commit is sent from another thread, so tests read requests with timed polls on
 * server.statistics and wait for cache changes with await. statisticsCode and statisticsHang
 * control the server's answer. tearDown restores the static network timeout that one test lowers.
 */
package io.dcloud.streamdownload.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import io.dcloud.common.adapter.util.AndroidResources;
import io.dcloud.common.adapter.util.SP;
import io.dcloud.common.util.NetTool;
import io.dcloud.common.util.TestUtil;
import io.dcloud.common.util.TestUtil.PointTime;
import io.dcloud.streamapp.server.StoreServer;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StreamAppStatisticsTest {
	private Context ctx;
	private StoreServer server;

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		server = new StoreServer(0);
		// The meta-data is edited in place, before AndroidResources is initialised below.
		android.os.Bundle meta = shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).applicationInfo.metaData;
		meta.putString("STREAMAPP_BASE_SERVICE_URL", server.getBaseUrl());
		meta.putString("STREAMAPP_SPARE_SERVICE_URL", server.getSpareUrl());
		AndroidResources.initAndroidResources(ctx);
		// Three slots; the first test expects a t value that starts with 500, the gap between the
		// two points set here.
		PointTime.createPointTime(TestUtil.STREAM_APP_POINT, 3);
		PointTime.getPointTime(TestUtil.STREAM_APP_POINT).point(0, 1000);
		PointTime.getPointTime(TestUtil.STREAM_APP_POINT).point(1, 1500);
	}

	@After
	public void tearDown() {
		server.stop();
		// sTimeout is static, so the 300 ms used by timeoutGoesToTheSpareServer would otherwise
		// carry into the next tests.
		NetTool.sTimeout = 10000;
	}

	private String request() throws InterruptedException {
		// The next request's path and query, or null after 10 seconds.
		return server.statistics.poll(10, TimeUnit.SECONDS);
	}

	/** Waits for the commit's thread to reach a state. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		// Checks up to 500 times at 10 ms intervals, about 5 seconds, and then fails if the state
		// is still not reached.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void pointDataCommitSendsThePointsAndClearsTheCache() throws Exception {
		PointTime.savePointData(ctx, "A1", 4, null);
		TestUtil.PointTimeExt.point("A1");
		// The second and third arguments appear as s=2 and c=5 in the query, and the extra string
		// ends it.
		StreamAppStatistics.commitPointData(ctx, "A1", 2, 5, "&x=1");
		String url = request();
		assertTrue(url, url.startsWith("/collect/startup?s=2&appid=A1&imei=&ver=1.0&md="));
		// "%2C" is a URL-encoded comma separating the point gaps.
		assertTrue(url, url.contains("&t=500%2C0&d=1000&r=0&c=5&net=") && url.contains("&wt=") && url.endsWith("&x=1"));
		// The commit clears the points after sending, on its own thread, so the test waits for
		// that.
		await(() -> !PointTime.hasPointTime(TestUtil.STREAM_APP_POINT));
		assertNull(PointTime.getData(ctx, "A1", "point_data"));
	}

	@Test
	public void failedInstallCommitCachesItsParameters() throws Exception {
		// A 500 answer makes the commit count as failed.
		server.statisticsCode = 500;
		StreamAppStatistics.commitPointData(ctx, "A2", 1, 3, "");
		String url = request();
		await(() -> PointTime.getData(ctx, "A2", "in_app_commit_data") != null);
		String cached = PointTime.getData(ctx, "A2", "in_app_commit_data");
		// The cached parameters start with "&t=" and are a part of the query that was sent.
		assertTrue(cached, cached.startsWith("&t=") && url.contains(cached));
		assertTrue(PointTime.hasStreamAppStatus(ctx, "A2", "installed"));
	}

	@Test
	public void timeoutGoesToTheSpareServer() throws Exception {
		// With 300 ms and a hanging server, the commit times out and sends the same query to the
		// spare path.
		NetTool.sTimeout = 300;
		server.statisticsHang = true;
		StreamAppStatistics.commitActivate(ctx, "A3", "1.0");
		String url = request();
		assertTrue(url, url.startsWith("/collect/startup?s=8&appid=A3"));
		assertEquals(url.replace("/collect/startup", "/spare"), request());
	}

	@Test
	public void activationIsRetriedOnceOnNoAnswer() throws Exception {
		// A 404 leads to exactly one resend of the same URL.
		server.statisticsCode = 404;
		StreamAppStatistics.commitActivate(ctx, "A4", "1.0");
		String url = request();
		assertEquals(url, request());
	}

	@Test
	public void appWithStatisticsOffSendsNothing() throws Exception {
		// Status "0" for A5 stops both of its commits, so A6's commit is the first request to
		// arrive.
		SP.setBundleData("pdr", "A5_app_status", "0");
		StreamAppStatistics.commitPointData(ctx, "A5", 2, 1, "&x=1");
		StreamAppStatistics.commitStreamStatistic(ctx, "A5", "k", null, 5, "&p=1", "&q=2");
		StreamAppStatistics.commitStreamStatistic(ctx, "A6", "k", null, 5, "&p=1", "&q=2");
		assertTrue(request().startsWith("/collect/startup?s=5&appid=A6"));
	}
}
