package io.dcloud.common.DHInterface;

import android.app.Activity;

/**
 * Stand-in for the web runtime engine's running-app handle: the members the project calls.
 */
public interface IApp {
	Activity getActivity();

	String obtainAppId();

	String obtainAppName();

	IWebAppRootView obtainWebAppRootView();

	/** The quit type of the app: null, "none", "query" or "queryOnce". */
	String shortcutQuit();

	void unRegisterReceiver();
}
