package io.dcloud.feature.ad.dcloud;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import io.dcloud.common.DHInterface.ICallBack;
import io.dcloud.common.adapter.util.Logger;
import io.dcloud.common.adapter.util.PlatformUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The ad feature's entry for the engine's app start (splash ads). Actions and their data:
 * "onAppCreate" Context; "pull" Object[]{Activity, appid}; "save" Object[]{Context, appid, HashMap};
 * "onCreateAdSplash" Object[]{Activity, ICallBack, appid}, answering the splash View or null;
 * "onWillCloseSplash" Object[]{Activity, appid, splash View}; "onBack". The integrated providers'
 * handlers fetch and show their splash ads; the providers' FeatureImpls keep the app's own one.
 */
public class AdFeatureImpl {
	private static final String TAG = "AdFeatureImpl";
	/** Provider tag and splash handler, in order of preference. */
	private static final String[][] HANDLERS = {{"csj", "io.dcloud.feature.ad.csj.AdCsjHandler"},
			{"gdt", "io.dcloud.feature.ad.gdt.AdGdtHandler"}, {"360", "io.dcloud.feature.ad.juhe360.Ad360Handler"}};
	private static final String[] FEATURES = {"io.dcloud.feature.ad.csj.AdCsjFeatureImpl", "io.dcloud.feature.ad.juhe360.Ad360FeatureImpl"};
	/** The handlers of the integrated providers, made at app create. */
	static final Map<String, ADBaseHandler> sHandlers = new LinkedHashMap<>();

	public static Object doForFeature(String action, Object data) {
		if ("onAppCreate".equals(action)) {
			// Clearing first keeps a second onAppCreate from leaving the earlier handlers in the
			// map.
			sHandlers.clear();
			// The map keeps the order of HANDLERS, so every loop below asks csj, then gdt, then
			// 360.
			for (String[] provider : HANDLERS) {
				try {
					// A provider whose handler class is absent, or whose onCreate throws, is
					// logged and left out, and the rest still load.
					ADBaseHandler handler = (ADBaseHandler) Class.forName(provider[1]).newInstance();
					handler.onCreate((Context) data);
					sHandlers.put(provider[0], handler);
				} catch (Exception e) {
					Logger.d(TAG, provider[0] + " not integrated " + e);
				}
			}
		} else if ("pull".equals(action) || "pull_360".equals(action)) {
			// Not handed on: the FeatureImpls' pull (pull_360, then their own fetch) would fetch each splash twice.
			pull((Object[]) data, "pull".equals(action));
			return null;
		} else if ("onCreateAdSplash".equals(action)) {
			// The app's own splash ad first, else the first provider whose ad is ready.
			Object own = forward(action, data);
			if (own != null) {
				return own;
			}
			Object[] args = (Object[]) data;
			for (ADBaseHandler handler : sHandlers.values()) {
				if (handler.mPullStatus == 1) {
					// The data holds Activity, ICallBack and appid in that order, while
					// onCreateSplash takes the appid before the callback.
					return handler.onCreateSplash((Activity) args[0], (String) args[2], (ICallBack) args[1]);
				}
			}
			return null;
		} else if ("onWillCloseSplash".equals(action)) {
			for (ADBaseHandler handler : sHandlers.values()) {
				// The first handler that takes the close ends the action, and the FeatureImpls do
				// not hear it. If none takes it, it is forwarded below.
				if (handler.onSplashClose((View) ((Object[]) data)[2])) {
					return null;
				}
			}
		} else if ("onBack".equals(action)) {
			for (ADBaseHandler handler : sHandlers.values()) {
				// Every handler hears onBack, and the FeatureImpls hear it afterwards too.
				handler.onBack();
			}
		}
		return forward(action, data);
	}

	/** Hands the action on to each FeatureImpl; answers the first result. */
	private static Object forward(String action, Object data) {
		for (String feature : FEATURES) {
			// The first non-null answer wins, so the order of FEATURES decides between them.
			Object result = PlatformUtil.invokeMethod(feature, "doForAdFeature", null, new Class[]{String.class, Object.class}, new Object[]{action, data});
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Pulls the app's configuration and own splash ad; for "pull" the handlers then load their keys
	 * from it and fetch their splash ads, on the main thread.
	 */
	private static void pull(Object[] args, final boolean pullAds) {
		final Context context = (Context) args[0];
		ADHandler.pull(context, (String) args[1], true, new IADReceiver() {
			@Override
			public void onReceiver(JSONObject response) {
				pulled();
			}

			@Override
			public void onError(String error, String msg) {
				Logger.d(TAG, "pull " + error + " " + msg);
				// A failed pull still lets the handlers fetch their ads.
				pulled();
			}

			private void pulled() {
				// pull_360 stops after the configuration, and only pull goes on to the handlers.
				if (!pullAds) {
					return;
				}
				// The handlers fetch on the main thread, whichever thread answers the pull.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						for (ADBaseHandler handler : sHandlers.values()) {
							handler.pullAds(context);
						}
					}
				});
			}
		});
	}
}
