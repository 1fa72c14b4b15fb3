/*
 * Runs StreamAppMainActivity under Robolectric against a local StoreServer. The server serves app
 * folders and queues the statistics and update-check requests it receives. setUp points the
 * manifest's STREAMAPP_BASE_SERVICE_URL at that server, initialises resources and paths, builds a
 * StreamAppManager and binds StreamDownloadService in-process. Each test writes plain app folders
 * either under the server's root, to be downloaded, or under the installed path, as already
 * present. It then checks what is launched, installed, saved and reported. Background work is
 * awaited with until, and the server is stopped after each test.
 */
package io.dcloud.appstream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import io.dcloud.common.adapter.util.AndroidResources;
import io.dcloud.common.adapter.util.DeviceInfo;
import io.dcloud.common.adapter.util.PlatformUtil;
import io.dcloud.common.util.BaseInfo;
import io.dcloud.common.util.ShortCutUtil;
import io.dcloud.multiprocess.AppActivityMgr;
import io.dcloud.multiprocess.activity.MultiProcessBaseActivity;
import io.dcloud.streamapp.server.StoreServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.json.JSONArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StreamAppMainActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Application app;
	private StoreServer store;
	private File served;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		served = tmp.newFolder();
		// The served folder is a fresh temporary folder per test. The base URL is read back from
		// the server instead of being built from a fixed port.
		store = new StoreServer(0, served);
		// The metadata is changed on the package info itself, so anything reading the
		// application's metadata sees the server URL.
		Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
		meta.putString("STREAMAPP_BASE_SERVICE_URL", store.getBaseUrl());
		AndroidResources.initAndroidResources(app);
		DeviceInfo.initPath(app);
		new StreamAppManager(null, DeviceInfo.sBaseFsRootPath, false);
		StreamDownloadService service = Robolectric.setupService(StreamDownloadService.class);
		// Binding the download service's component then returns this instance's binder, so the
		// activity talks to a service running in the test.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, StreamDownloadService.class), service.onBind(null));
	}

	@After
	public void tearDown() {
		store.stop();
	}

	/** Writes an app folder (www/manifest.json, index.html) under root. */
	private static void app(String root, String id) throws Exception {
		// app(root, "A1") writes root/A1/www/manifest.json with id A1, name "App A1" and version
		// 1.0, plus a one-line index.html.
		File www = new File(root, id + "/www");
		www.mkdirs();
		Files.write(new File(www, "manifest.json").toPath(), ("{\"id\":\"" + id + "\",\"name\":\"App " + id + "\",\"version\":{\"name\":\"1.0\"}}").getBytes());
		Files.write(new File(www, "index.html").toPath(), "<p>hi</p>".getBytes());
	}

	private static String installed() {
		return DeviceInfo.sBaseFsRootPath + "apps";
	}

	private StreamAppMainActivity start(Intent intent) {
		return Robolectric.buildActivity(StreamAppMainActivity.class, intent).setup().get();
	}

	private StreamAppMainActivity start(String appid) {
		return start(new Intent(app, StreamAppMainActivity.class).putExtra("appid", appid));
	}

	/** Runs the main looper until done holds (the workers answer meanwhile). */
	private static void until(BooleanSupplier done) throws InterruptedException {
		// Gives up after 1000 rounds of idling plus a 10 ms sleep, about ten seconds, and then
		// fails through the assertion below.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	private Intent launched() {
		return shadowOf(app).getNextStartedActivity();
	}

	private static String text(String path) throws Exception {
		File file = new File(path);
		// A missing file reads as "", so until conditions stay false instead of throwing while a
		// file is not yet written.
		return file.exists() ? new String(Files.readAllBytes(file.toPath())) : "";
	}

	@Test
	public void installedAppStartsAtOnce() throws Exception {
		app(installed(), "A1");
		StreamAppMainActivity launcher = start("A1");
		Intent intent = launched();
		assertEquals("A1", intent.getStringExtra("appid"));
		// An installed app starts directly, so no splash is requested.
		assertFalse(intent.getBooleanExtra("has_stream_splash", true));
		assertTrue(intent.getBooleanExtra("is_stream_app", false));
		assertTrue(launcher.isFinishing());
		// Waits up to ten seconds for the first statistics request, which must be the s=0 startup
		// record for A1.
		assertTrue(store.statistics.poll(10, TimeUnit.SECONDS).startsWith("/collect/startup?s=0&appid=A1&"));
	}

	@Test
	public void schemeStartWithoutExtrasStartsTheApp() throws Exception {
		app(installed(), "A1");
		start("A1");
		// Consumes the first launch so that the next call returns the intent of the scheme start.
		launched();
		// Calls the manager directly with a VIEW intent and no extras. The launched intent must
		// carry the URI as its data.
		StreamAppManager.getInstance().startApplicationMultiParames("A1", null, null, null, new Intent(Intent.ACTION_VIEW, Uri.parse("a1://open")), 0, null);
		Intent intent = launched();
		assertEquals("A1 a1://open", intent.getStringExtra("appid") + " " + intent.getData());
	}

	@Test
	public void newAppShowsSplashThenIsInstalledAndSaved() throws Exception {
		app(served.getPath(), "N1");
		StreamAppMainActivity launcher = start("N1");
		Intent splash = launched();
		assertEquals("N1", splash.getStringExtra("appid"));
		// An app that is not installed is first shown with a splash. The launcher finishes only
		// after the download, and the catalogue file is written later still.
		assertTrue(splash.getBooleanExtra("has_stream_splash", false));
		until(launcher::isFinishing);
		assertEquals("<p>hi</p>", text(installed() + "/N1/www/index.html"));
		until(() -> {
			try {
				return text(DeviceInfo.sBaseFsRootPath + "boutiqueAppList.info").contains("\"name\":\"App N1\"");
			} catch (Exception e) {
				return false;
			}
		});
	}

	@Test
	public void failedDownloadIsCommittedAndBroadcast() throws Exception {
		// F1 has no folder on the server, so its download fails.
		StreamAppMainActivity launcher = start("F1");
		until(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "ACTION_APP_DOWNLOAD_FAILED".equals(i.getAction()) && "F1".equals(i.getStringExtra("appid"))));
		assertFalse(launcher.isFinishing());
		String commit = null;
		// Skips the s=0 startup records. The first other record must be the s=4 failure for F1,
		// tagged with the package name.
		while (commit == null || commit.contains("s=0&")) {
			commit = store.statistics.poll(10, TimeUnit.SECONDS);
		}
		assertTrue(commit, commit.startsWith("/collect/startup?s=4&appid=F1&") && commit.contains("&pn=io.dcloud.streamapp"));
	}

	@Test
	public void testVersionDialogCancelFinishesAndOkStarts() throws Exception {
		// With __am set a dialog is shown. Its negative button must finish the launcher without
		// launching anything.
		StreamAppMainActivity cancelled = start(new Intent(app, StreamAppMainActivity.class).putExtra("appid", "T1").putExtra("__am", true));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(cancelled.isFinishing());
		assertEquals(null, launched());

		start(new Intent(app, StreamAppMainActivity.class).putExtra("appid", "T1").putExtra("__am", true));
		// The positive button must record "popped" under test_runingT1 and launch T1 with a
		// splash.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("popped", PlatformUtil.getBundleData("pdr", "test_runingT1"));
		assertTrue(launched().getBooleanExtra("has_stream_splash", false));
		// T1 is not served: its download fails within this test, not in the next one
		until(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "ACTION_APP_DOWNLOAD_FAILED".equals(i.getAction())));
	}

	@Test
	public void rulesMessageStartsWithArguments() throws Exception {
		app(installed(), "R1");
		String rules = "{\"action\":\"app\",\"parameters\":{\"type\":\"arguments\",\"arguments\":\"a=1\"}}";
		// A rules message of type "arguments" hands its arguments string on as the __extras__
		// extra of the launch.
		StreamAppMainActivity launcher = start(new Intent(app, StreamAppMainActivity.class).putExtra("appid", "R1").putExtra("rules_msg", rules));
		Intent intent = launched();
		assertEquals("R1", intent.getStringExtra("appid"));
		assertEquals("a=1", intent.getStringExtra("__extras__"));
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void clipboardCommandAsksThenStarts() throws Exception {
		app(installed(), "C1");
		ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		clip.setPrimaryClip(ClipData.newPlainText(null, "streamapp://C1"));
		StreamAppMainActivity list = start(new Intent(app, StreamAppMainActivity.class));
		assertEquals(null, launched());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("C1", launched().getStringExtra("appid"));
		assertEquals("", clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertFalse(list.isFinishing());
	}

	@Test
	public void catalogueIsSavedLoadedAndPicksUpFolders() throws Exception {
		app(served.getPath(), "K1");
		app(served.getPath(), "K2");
		// K1 and K2 are both served, but only K1 is installed as a folder.
		app(installed(), "K1");
		StreamAppMainActivity list = start(new Intent(app, StreamAppMainActivity.class));
		list.mStreamAppManager.saveAppInfo("K2");
		until(() -> {
			try {
				return text(DeviceInfo.sBaseFsRootPath + "boutiqueAppList.info").contains("K2");
			} catch (Exception e) {
				return false;
			}
		});
		// A second manager is built with loading enabled. It must read K2 from the saved catalogue
		// with install state 3, pick up K1 from its folder with sortindex "1", and list K1 before
		// K2.
		StreamAppManager loaded = list.mStreamAppManager = new StreamAppManager(list, DeviceInfo.sBaseFsRootPath, true);
		until(() -> loaded.getAppInstalledByAppid("K1") != null && "1".equals(loaded.getAppInstalledByAppid("K1").sortindex));
		assertEquals("App K2", loaded.getAppInstalledByAppid("K2").name);
		assertEquals(3, loaded.getAppInstalledByAppid("K2").InstallState);
		assertEquals("K1", loaded.getInstalledAppList().get(0).appid);
		assertEquals("K2", loaded.getInstalledAppList().get(1).appid);
	}

	@Test
	public void pendingShortcutIsCreatedWithTheStoreIcon() throws Exception {
		app(served.getPath(), "S1");
		// A 2x2 PNG serves as S1's icon on the store, so the pinned shortcut's bitmap width shows
		// where the icon came from.
		ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", new File(served, "S1/www/icon.png"));
		app(installed(), "S1");
		StreamAppManager.getInstance().checkSDStreamapps(installed());
		until(() -> StreamAppManager.getInstance().getAppInstalledByAppid("S1") != null);
		// The pending shortcut record must produce a pinned shortcut for S1 when the list opens,
		// and must be cleared afterwards.
		PlatformUtil.setBundleData("pdr", "record_run_short_cut", "S1");
		start(new Intent(app, StreamAppMainActivity.class));
		ShortcutInfo shortcut = app.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0);
		assertEquals("S1", shortcut.getIntent().getStringExtra("appid"));
		assertEquals(2, shortcut.getIcon().getBitmap().getWidth());
		assertEquals(null, PlatformUtil.getBundleData("pdr", "record_run_short_cut"));
	}

	@Test
	public void shortcutStartsItsAppAsAShortcutStart() throws Exception {
		app(installed(), "S2");
		// The app test file and a desktop shortcut are made first. Starting from the shortcut's
		// own intent must then report lt=2 in the statistics.
		BaseInfo.createAppTestFile("S2");
		ShortCutUtil.createShortcutToDeskTop(app, "S2", "App S2", null, StreamAppMainActivity.class.getName(), null, false);
		start(app.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0).getIntent());
		assertEquals("S2", launched().getStringExtra("appid"));
		String stat = store.statistics.poll(10, TimeUnit.SECONDS);
		assertTrue(stat, stat.contains("&lt=2&"));
	}

	@Test
	public void switchToTestVersionInstallsTheTestBuild() throws Exception {
		app(served.getPath(), "V1");
		// A second app folder named "test" is served under V1 with its own page. Accepting the
		// dialog must install that page into V1's installed www folder.
		app(served.getPath() + "/V1", "test");
		Files.write(new File(served, "V1/test/www/index.html").toPath(), "<p>test</p>".getBytes());
		app(installed(), "V1");
		start(new Intent(app, StreamAppMainActivity.class).putExtra("appid", "V1").putExtra("__am", true));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> {
			try {
				return text(installed() + "/V1/www/index.html").equals("<p>test</p>");
			} catch (Exception e) {
				return false;
			}
		});
	}

	/** Serves id at version 2.0, with a new page and a sitemap of version 2. */
	private void newer(String id) throws Exception {
		// The manifest is rewritten without a name, and the app-level sitemap.json carries version
		// 2.
		app(served.getPath(), id);
		Files.write(new File(served, id + "/www/manifest.json").toPath(), ("{\"id\":\"" + id + "\",\"version\":{\"name\":\"2.0\"}}").getBytes());
		Files.write(new File(served, id + "/www/index.html").toPath(), "<p>new</p>".getBytes());
		Files.write(new File(served, id + "/sitemap.json").toPath(), "{\"version\":\"2\"}".getBytes());
	}

	@Test
	public void updateCheckListsEachAppOnceAndTheOlderIsUpdatedAtItsNextStart() throws Exception {
		newer("U1");
		app(served.getPath(), "U2");
		// A root sitemap of version 3 is served as well, and U0 is an installed folder without any
		// manifest.
		Files.write(new File(served, "sitemap.json").toPath(), "{\"version\":\"3\"}".getBytes());
		app(installed(), "U1");
		app(installed(), "U2");
		new File(installed(), "U0").mkdirs();
		start(new Intent(app, StreamAppMainActivity.class));
		JSONArray sent = new JSONArray(store.updateChecks.poll(10, TimeUnit.SECONDS));
		// Only U1 and U2 are expected in the update-check request, each once, so the bare U0
		// folder is left out.
		assertEquals(2, sent.length());
		assertNotEquals(sent.getJSONObject(0).getString("appid"), sent.getJSONObject(1).getString("appid"));
		until(() -> PlatformUtil.getOrCreateBundle("pdr").getBoolean("U1_smart_update_packge_success", false)
				&& new File(DeviceInfo.sBaseFsRootPath + "sitemap/sitemap.json").exists());
		assertEquals("{\"version\":\"2\"}", text(installed() + "/U1/sitemap.json"));
		assertEquals("{\"version\":\"3\"}", text(DeviceInfo.sBaseFsRootPath + "sitemap/sitemap.json"));
		// U2 is served at the same version it has installed, so no need-update flag is expected
		// for it.
		assertEquals(null, PlatformUtil.getBundleData("pdr", "U2_smart_update_need_update"));
		start("U1");
		// The update is applied during U1's next start, before that start's launch is read.
		assertEquals("<p>new</p>", text(installed() + "/U1/www/index.html"));
		assertEquals("U1", launched().getStringExtra("appid"));
	}

	@Test
	public void runningAppIsNotDownloaded() throws Exception {
		newer("U3");
		app(installed(), "U3");
		// U3 is registered as running before the update check.
		AppActivityMgr.getInstance(app).addClass2Running(new String[] { "U3" }, MultiProcessBaseActivity.class);
		start(new Intent(app, StreamAppMainActivity.class));
		// U3's sitemap arriving shows that the check for U3 has been handled. The need-update key
		// is then expected to be unset.
		until(() -> new File(installed(), "U3/sitemap.json").exists());
		assertEquals(null, PlatformUtil.getBundleData("pdr", "U3_smart_update_need_update"));
	}
}
