package io.dcloud.common.DHInterface;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the web runtime engine's web view handle: the members the project calls.
 */
public interface IWebview {
	IApp obtainApp();

	Activity getActivity();

	Context getContext();

	float getScale();

	/** Runs a script in the page (the feature's answers to its callbacks). */
	void evalJS(String js);
}
