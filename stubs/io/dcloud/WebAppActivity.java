/*
 * Starts the app named by the intent's appid extra at once in onCreate, with no web view: it
 * registers the activity with EntryProxy so event 20 can finish it, then calls both onAppStart
 * hooks, the IApp one with the manifest's id and name or, when manifest.json can't be read, the
 * appid and a null name.
 */
package io.dcloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import io.dcloud.appstream.BaseSysEventDispatchActivity;
import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.IWebAppRootView;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.adapter.util.DeviceInfo;
import io.dcloud.common.adapter.util.Logger;
import io.dcloud.common.core.ui.DHAppRootView;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the web runtime engine's app activity: starts the intent's app from its manifest.json, no web view.
 */
public class WebAppActivity extends BaseSysEventDispatchActivity {
	protected boolean mSplashShowing;
	private String startedAppId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new FrameLayout(this));
		Intent intent = getIntent();
		mSplashShowing = intent.getBooleanExtra("has_stream_splash", false);
		startedAppId = intent.getStringExtra("appid");
		if (startedAppId != null) {
			JSONObject manifest = new JSONObject();
			try {
				File file = new File(DeviceInfo.sBaseFsRootPath + "apps/" + startedAppId + "/www/manifest.json");
				manifest = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			} catch (Exception e) {
				Logger.e("WebAppActivity", "manifest of " + startedAppId + " " + e);
			}
			EntryProxy.getInstnace().putAppActivity(startedAppId, this);
			onAppStart(startedAppId);
			onAppStart(new App(this, manifest.optString("id", startedAppId), manifest.optString("name", null)));
		}
	}

	@Override
	public void onDestroy() {
		EntryProxy.getInstnace().removeAppActivity(startedAppId, this);
		super.onDestroy();
	}

	/** 0 do nothing, 1 intercept, 2 close the stream app. */
	public int backPressed() {
		return 0;
	}

	public void onAppStart(String appId) {
	}

	public void onAppStart(IApp app) {
	}

	public void onAppStop(String appId) {
	}

	public void onAppActive(String appId) {
	}

	public void onAppActive(IApp app) {
	}

	public void closeAppStreamSplash(String msg) {
		mSplashShowing = false;
	}

	public void setSideBarVisibility(int visibility) {
	}

	public void closeSideBar() {
	}

	public void sideBarShowMenu(String menuTitle, String menuIcon, IWebview webview, String inAnimation) {
	}

	public void sideBarHideMenu() {
	}

	public String getSDKShortCurActivityName() {
		return "";
	}

	public boolean isMultiProcessMode() {
		return false;
	}

	static class App implements IApp {
		private final Activity activity;
		private final String id;
		private final String name;
		private final DHAppRootView rootView = new DHAppRootView();

		App(Activity activity, String id, String name) {
			this.activity = activity;
			this.id = id;
			this.name = name;
		}

		public Activity getActivity() {
			return activity;
		}

		public String obtainAppId() {
			return id;
		}

		public String obtainAppName() {
			return name;
		}

		public IWebAppRootView obtainWebAppRootView() {
			return rootView;
		}

		public String shortcutQuit() {
			return null;
		}

		public void unRegisterReceiver() {
		}
	}
}
