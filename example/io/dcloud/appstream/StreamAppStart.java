/*
 * Runs the stream-app launcher against a local StoreServer inside Robolectric. Before the launcher
 * starts, storage is marked mounted and writable and the server's base URL goes into the app's
 * metadata under STREAMAPP_BASE_SERVICE_URL. The download service's binder is registered so that
 * binding to StreamDownloadService reaches the instance built here. The main looper is then run
 * until the catalogue file appears or time runs out. Finally it prints the started activities, the
 * broadcasts, the installed files, the catalogue and the server's statistics.
 */
package io.dcloud.appstream;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import io.dcloud.common.adapter.util.AndroidResources;
import io.dcloud.common.adapter.util.DeviceInfo;
import io.dcloud.streamapp.server.StoreServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Plays Android for the launcher: serves the folder -Dapps (default example/apps) from the stubs'
 * StoreServer, binds the download service, starts StreamAppMainActivity with -Dappid (default hello),
 * runs the main looper until the launcher finishes (or -Dwait seconds pass) and prints what was
 * launched, installed and saved.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamAppStart {

	@Test
	public void start() throws Exception {
		String appid = System.getProperty("appid", "hello");
		File apps = new File(System.getProperty("apps", "example/apps"));
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The server serves files from the apps folder.
		StoreServer store = new StoreServer(0, apps);
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString("STREAMAPP_BASE_SERVICE_URL", store.getBaseUrl());
		AndroidResources.initAndroidResources(app);
		StreamDownloadService service = Robolectric.setupService(StreamDownloadService.class);
		// Without this, a bindService call for the download service would get no binder under
		// Robolectric.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, StreamDownloadService.class), service.onBind(null));
		System.out.println("store " + store.getBaseUrl() + " serving " + apps.getAbsolutePath());

		StreamAppMainActivity launcher = Robolectric.buildActivity(StreamAppMainActivity.class,
				new Intent(app, StreamAppMainActivity.class).putExtra("appid", appid)).setup().get();
		File list = new File(DeviceInfo.sBaseFsRootPath + "boutiqueAppList.info");
		// Hard deadline: -Dwait seconds from now, 20 by default.
		long end = System.currentTimeMillis() + 1000L * Integer.getInteger("wait", 20);
		// After the launcher finishes, a new app's record is saved on a worker: up to 2 s more for it.
		for (long saved = Long.MAX_VALUE; !list.exists() && System.currentTimeMillis() < Math.min(end, saved); Thread.sleep(20)) {
			// Runs queued main-thread tasks on each pass; the sleep between passes lets worker
			// threads make progress.
			shadowOf(Looper.getMainLooper()).idle();
			if (launcher.isFinishing() && saved == Long.MAX_VALUE) {
				saved = System.currentTimeMillis() + 2000;
			}
		}

		// getNextStartedActivity removes each intent it returns, so this loop drains every
		// activity start in order.
		for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
			System.out.println("launched " + intent.getComponent().getClassName() + " appid=" + intent.getStringExtra("appid")
					+ " splash=" + intent.getBooleanExtra("has_stream_splash", false));
		}
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			System.out.println("broadcast " + intent.getAction() + " appid=" + intent.getStringExtra("appid") + " result=" + intent.getIntExtra("result", 0));
		}
		File www = new File(DeviceInfo.sBaseFsRootPath + "apps/" + appid + "/www");
		// list() returns null when the www folder does not exist, which is printed as "nothing".
		String[] files = www.list();
		System.out.println("installed " + www + ": " + (files == null ? "nothing" : String.join(", ", files)));
		System.out.println("catalogue: " + (list.exists() ? new String(Files.readAllBytes(list.toPath()), "UTF-8") : "none"));
		System.out.println("statistics: " + store.statistics);
		System.out.println("launcher finished: " + launcher.isFinishing());
		store.stop();
	}
}
