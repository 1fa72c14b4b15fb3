package io.dcloud.feature.ad.dcloud;

import android.content.Context;
import android.view.View;

import io.dcloud.common.DHInterface.ICallBack;

/**
 * A provider's splash ad, driven by AdFeatureImpl: onCreate at app create, pullAds at pull,
 * onCreateSplash for the engine's splash, onSplashClose when start-up is done.
 */
public abstract class ADBaseHandler {
	/** The provider tag ("csj", "gdt", "360") the configuration lookups use; set in onCreate. */
	protected String AD_TAD;
	/** 0 while pulling, 1 after execSuccess, -1 after execFail. */
	int mPullStatus;

	public abstract void onCreate(Context context);

	public abstract void onBack();

	/** True when the view is this provider's splash, which is then told start-up is done. */
	public abstract boolean onSplashClose(View splash);

	public abstract View onCreateSplash(Context context, String appid, ICallBack callBack);

	public void pullAds(Context context) {
		// Overrides should call this first: getAdRequestStatus reads 0 until execSuccess or
		// execFail runs.
		mPullStatus = 0;
	}

	/** The pull's state as in mPullStatus; a provider may answer from its keys instead. */
	public int getAdRequestStatus() {
		return mPullStatus;
	}

	/** The splash ad is ready. */
	protected void execSuccess() {
		// Only the last of execSuccess and execFail counts; a new pull resets the status to 0.
		mPullStatus = 1;
	}

	/** No splash ad: keys missing or the load failed. */
	protected void execFail() {
		mPullStatus = -1;
	}
}
