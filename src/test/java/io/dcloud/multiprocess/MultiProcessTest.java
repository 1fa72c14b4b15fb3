/*
 * Runs web apps through the multi-process launcher under Robolectric and checks the results. setUp
 * creates MultiProcessService and registers its binder so that any bindService call for that
 * component reaches it. It also sets the device paths and writes a manifest for app A with the
 * name "App A". launch() starts an app from a throwaway launcher activity, follows the redirect to
 * MultiProcessBaseActivity and creates that activity. The tests then read the running app ids from
 * the AppActivityMgr singleton, or drive the back button, the exit-guide dialog and the shortcut
 * helper.
 */
package io.dcloud.multiprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.widget.CheckBox;

import io.dcloud.appstream.StreamR;
import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.adapter.util.DeviceInfo;
import io.dcloud.common.core.ui.DHAppRootView;
import io.dcloud.common.util.AppPermissionUtil;
import io.dcloud.common.util.ShortCutUtil;
import io.dcloud.multiprocess.activity.MultiProcessBaseActivity;
import io.dcloud.multiprocess.aidl.IMultiProcessClient;
import io.dcloud.multiprocess.aidl.IMultiProcessServer;
import io.dcloud.multiprocess.service.MultiProcessService;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MultiProcessTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The service's binder; the shadowed bindService hands it out, and deadClientIsRemoved calls
	 * it directly as a server proxy.
	 */
	private IBinder server;

	@Before
	public void bindService() throws Exception {
		// The service is created but never bound through the framework, so onBind gets no intent.
		server = Robolectric.buildService(MultiProcessService.class).create().get().onBind(null);
		// Without this mapping, the shadow application would not connect a bindService for
		// MultiProcessService to this binder.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MultiProcessService.class), server);
		DeviceInfo.initPath(app);
		// Only app A gets a manifest, and its name "App A" is the label that the shortcut tests
		// look up.
		File manifest = new File(DeviceInfo.sBaseFsRootPath + "apps/A/www/manifest.json");
		manifest.getParentFile().mkdirs();
		Files.write(manifest.toPath(), "{\"id\":\"A\",\"name\":\"App A\"}".getBytes("UTF-8"));
	}

	/** Starts appid as the launcher does, then creates the activity it was given. */
	private MultiProcessBaseActivity launch(String appid) {
		// A separate caller activity whose shadow records the intent that startApp starts.
		Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
		// Every launch marks the app as first started; the exit-guide tests run their back presses
		// under this flag.
		Intent intent = new Intent().setClassName(app, "io.dcloud.WebAppActivity").putExtra("appid", appid)
				.putExtra("__app_is_first_start__", true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		AppActivityMgr.getInstance(launcher).startApp(launcher, intent);
		Intent started = shadowOf(launcher).getNextStartedActivity();
		// The request names io.dcloud.WebAppActivity, but the intent actually started must name
		// the pooled MultiProcessBaseActivity.
		assertEquals(MultiProcessBaseActivity.class.getName(), started.getComponent().getClassName());
		// The activity is built from the redirected intent, so it sees the same appid extras.
		MultiProcessBaseActivity activity = Robolectric.buildActivity(MultiProcessBaseActivity.class, started).setup().get();
		// Runs work posted to the main looper during setup, such as a service connection, before
		// any test asserts.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private AppActivityMgr mgr() {
		// launch gets the manager through a launcher activity while the tests use the application;
		// the assertions rely on both reaching the same running-app record.
		return AppActivityMgr.getInstance(app);
	}

	@Test
	public void startedAppRunsInAPoolActivityWithASession() {
		launch("A");
		assertEquals(Collections.singleton("A"), mgr().getRunningAppId());
	}

	@Test
	public void secondAppWithThePoolFullFinishesTheFirst() {
		MultiProcessBaseActivity first = launch("A");
		// B has no manifest, yet launching it still finishes A's activity and leaves B as the only
		// running app.
		MultiProcessBaseActivity second = launch("B");
		assertTrue(first.isFinishing());
		assertFalse(second.isFinishing());
		assertEquals(Collections.singleton("B"), mgr().getRunningAppId());
	}

	@Test
	public void activityStartsAnAppInTheClassTheServerGives() {
		MultiProcessBaseActivity activity = launch("A");
		activity.startApp(new Intent().putExtra("appid", "A"));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(MultiProcessBaseActivity.class.getName(), started.getComponent().getClassName());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void deadClientIsRemoved() throws Exception {
		// A one-slot array, so that the anonymous Binder can hand the recipient out to the test.
		final IBinder.DeathRecipient[] death = new IBinder.DeathRecipient[1];
		// linkToDeath only records the recipient, so the test decides when the client dies.
		Binder client = new Binder() {
			@Override
			public void linkToDeath(DeathRecipient recipient, int flags) {
				death[0] = recipient;
			}
		};
		Bundle data = new Bundle();
		// The bundle carries a FLAG value, the client's app ids and its activity class; once the
		// server has read it, A is listed as running.
		data.putInt("FLAG", 10005);
		data.putStringArray("APP_IDS", new String[] { "A" });
		data.putSerializable("APP_CLASS", MultiProcessBaseActivity.class);
		IMultiProcessServer.Stub.asInterface(server).onClientSendData2Server(data, IMultiProcessClient.Stub.asInterface(client));
		assertEquals(Collections.singleton("A"), mgr().getRunningAppId());
		// Simulated client death: the server's recipient must remove every app the client
		// reported.
		death[0].binderDied();
		assertTrue(mgr().getRunningAppId().isEmpty());
	}

	/**
	 * Asserts that the latest dialog is showing, ticks its checkbox, then presses its sure button.
	 */
	private static Dialog tickAndSure() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		((CheckBox) dialog.findViewById(StreamR.STREAMAPP_BACK_GUIDE_CHECKBOX)).setChecked(true);
		dialog.findViewById(StreamR.STREAMAPP_BACK_GUIDE_SURE).performClick();
		return dialog;
	}

	@Test
	public void backOnFirstStartShowsExitGuideWhoseSureCreatesTheShortcutAndGoesBack() {
		shadowOf(app).grantPermissions(AppPermissionUtil.SHORTCUT_PERMISSION);
		MultiProcessBaseActivity activity = launch("A");
		activity.onBackPressed();
		tickAndSure();
		// The shortcut is looked up by the manifest name written in setUp.
		assertTrue(ShortCutUtil.hasShortcut(activity, "App A"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withoutPermissionTheShortcutWaitsForTheRestart() {
		MultiProcessBaseActivity activity = launch("A");
		activity.onBackPressed();
		tickAndSure();
		// Without the permission, pressing sure leaves the activity open.
		assertFalse(activity.isFinishing());
		shadowOf(app).grantPermissions(AppPermissionUtil.SHORTCUT_PERMISSION);
		// After the permission is granted, the restart creates the shortcut and only then
		// finishes.
		activity.onRestart();
		assertTrue(ShortCutUtil.hasShortcut(activity, "App A"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void exitGuideShowsOnceAfterwardsBackIsNormal() {
		MultiProcessBaseActivity activity = launch("A");
		activity.onBackPressed();
		// The guide is cancelled, so the second back press must skip it and finish normally.
		ShadowDialog.getLatestDialog().findViewById(StreamR.STREAMAPP_BACK_GUIDE_CANCEL).performClick();
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backAfterTheAppStoppedDoesTheNormalBack() {
		MultiProcessBaseActivity activity = launch("A");
		// Once the app has stopped, a back press no longer shows the guide.
		activity.onAppStop("A");
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void sideBarSeesBackFirstAndQuitTypeNoneDoesTheNormalBack() {
		final MultiProcessBaseActivity activity = launch("A");
		// A proxy IApp that answers getActivity, obtainWebAppRootView and shortcutQuit; every
		// other call returns null.
		activity.onAppStart((IApp) Proxy.newProxyInstance(IApp.class.getClassLoader(), new Class[] { IApp.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
						case "getActivity": return activity;
						case "obtainWebAppRootView": return new DHAppRootView();
						case "shortcutQuit": return "none";
						default: return null;
					}
				}));
		activity.closeAppStreamSplash(null);
		activity.mSideBar.open();
		// One press must both close the open sidebar and, since the quit type is none, finish the
		// activity without showing any dialog.
		activity.onBackPressed();
		assertFalse(activity.mSideBar.isOpen());
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(activity.isFinishing());
	}
}
