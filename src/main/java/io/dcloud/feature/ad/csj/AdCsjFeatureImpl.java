/*
 * Routes string-named ad actions to one static AdCsjHandler, which doForAdFeature creates itself
 * if needed, so the handler does not depend on getImpl having been called. Startup sends
 * "onAppCreate" to initialise the SDK. "pull" starts both the general pull and the native splash
 * load, and "save" persists operation data. "onCreateAdSplash" and "onWillCloseSplash" build and
 * later release a splash view. Every action returns null except "onCreateAdSplash" when a cached
 * image ad is ready.
 */
package io.dcloud.feature.ad.csj;

import android.app.Activity;
import android.content.Context;

import io.dcloud.common.DHInterface.ICallBack;
import io.dcloud.common.adapter.util.Logger;
import io.dcloud.feature.ad.AdSplashUtil;
import io.dcloud.feature.ad.dcloud.ADHandler;
import io.dcloud.feature.ad.dcloud.AdFeatureImpl;
import io.dcloud.feature.ad.dcloud.SplashADView;

import java.util.HashMap;

/**
 * 对接穿山甲广告，目前只处理开屏广告
 */
public class AdCsjFeatureImpl {
	public static AdCsjFeatureImpl mImpl;
	private static AdCsjHandler mAdHandler;

	/**
	 * Each construction replaces the shared static handler, dropping whatever load state the
	 * previous one held.
	 */
	public AdCsjFeatureImpl() {
		mAdHandler = new AdCsjHandler();
	}

	public static AdCsjFeatureImpl getImpl() {
		if (mImpl == null) {
			mImpl = new AdCsjFeatureImpl();
		}
		return mImpl;
	}

	public static Object doForAdFeature(String action, Object obj) {
		if (mAdHandler == null) {
			mAdHandler = new AdCsjHandler();
		}
		if ("onAppCreate".equals(action)) {
			Context context = (Context) obj;
			mAdHandler.onCreate(context);
			Logger.d("doForFeature", "AdCsjFeatureImpl onAppCreate");
		} else if ("pull".equals(action)) {
			Object[] params = (Object[]) obj;
			Context context = (Context) params[0];
			Logger.d("doForFeature", "AdCsjFeatureImpl pull");
			// The general pull gets the whole argument array first; the native load then uses only
			// the context from slot 0.
			AdFeatureImpl.doForFeature("pull_360", obj);
			mAdHandler.getNativeSplashAd(context);
		} else if ("save".equals(action)) {
			Object[] params = (Object[]) obj;
			Context context = (Context) params[0];
			String key = (String) params[1];
			HashMap<String, String> maps = (HashMap<String, String>) params[2];
			Logger.d("doForFeature", "AdCsjFeatureImpl save");
			AdSplashUtil.saveOperate(context, key, maps);
		} else if ("onWillCloseSplash".equals(action)) {
			Object[] params = (Object[]) obj;
			Logger.d("doForFeature", "AdCsjFeatureImpl onWillCloseSplash");
			// Slot 2 carries whichever splash view was shown: a native view closes itself, the
			// generic view delegates to its inner splash, and other objects are ignored.
			if (params[2] instanceof AdCsjSplashView) {
				((AdCsjSplashView) params[2]).onWillCloseSplash();
			} else {
				if (params[2] instanceof SplashADView) {
					((SplashADView) params[2]).mSplashUnd.onWillCloseSplash();
				}
			}
		} else if ("onCreateAdSplash".equals(action)) {
			Object[] params = (Object[]) obj;
			Activity context = (Activity) params[0];
			ICallBack callBack = (ICallBack) params[1];
			String appid = (String) params[2];
			Logger.d("doForFeature", "AdCsjFeatureImpl onCreateAdSplash");
			if (ADHandler.SplashAdIsEnable(context)) {
				ADHandler.AdData adData = ADHandler.getBestAdData(context, appid);
				// A view is built only when splash ads are enabled, allReady passes and the chosen
				// ad data holds image data; otherwise control falls through to return null.
				if (ADHandler.allReady(context) && adData.mImgData != null) {
					return new SplashADView(context, callBack, adData);
				}
			}
		} else if ("onBack".equals(action)) {
			Logger.d("doForFeature", "AdCsjFeatureImpl onBack");
			mAdHandler.onBack();
		}
		return null;
	}
}
