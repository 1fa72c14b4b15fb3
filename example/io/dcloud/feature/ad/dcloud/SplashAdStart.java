/*
 * Walks the ad feature through an app start with a splash ad. A config with splash slots for three
 * SDKs, plus an own splash when -Dprovider=own, is served from StoreServer, and only the chosen
 * provider's SDK gets an ad. AdFeatureImpl then receives onAppCreate, pull, save,
 * onCreateAdSplash, onWillCloseSplash and onBack in that order. The ad's show, click and end are
 * triggered by hand between those calls, and the server's recorded requests show the pull and the
 * reports that follow it.
 */
package io.dcloud.feature.ad.dcloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ak.torch.core.ad.TorchNativeSplashAd;
import com.ak.torch.shell.TorchAd;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.comm.Inventory;

import io.dcloud.RInformation;
import io.dcloud.common.DHInterface.ICallBack;
import io.dcloud.common.adapter.util.AndroidResources;
import io.dcloud.streamapp.server.StoreServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the engine at an app's start: app create, the ad-config pull (served by the stubs'
 * StoreServer), the splash settings, splash creation, the ad's show and click, start-up done and
 * the ad's end. -Dprovider=csj|gdt|360 fills that SDK's splash ad; own gives the app its own one.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashAdStart {
	/**
	 * Bytes of the image file written below for the own splash.
	 */
	private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==";

	@Test
	public void start() throws Exception {
		String provider = System.getProperty("provider", "csj");
		String appid = System.getProperty("appid", "H5Start");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		File image = new File(activity.getCacheDir(), "own.png");
		Files.write(image.toPath(), Base64.getDecoder().decode(PNG));
		// Only with provider own does the config get a splashad entry, which points at the image
		// file by its file URI.
		String own = provider.equals("own") ? ",'splashad':{'adid':'d1','img':'" + image.toURI() + "'}" : "";
		StoreServer server = new StoreServer(0);
		server.adConfig = ("{'data':{'uniad':{'appkeys':{'csj':'5001','gdt':'1110','360':'k360'},"
				+ "'splash':{'csj':'cs1','gdt':'gs1','360':'ts1','_adpid_':'sp1'}}" + own + "}}").replace('\'', '"');
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData.putString("DCLOUD_AD_SERVER", server.getBaseUrl());
		AndroidResources.initAndroidResources(activity);
		TTSplashAd csj = new TTSplashAd(activity);
		Inventory.Ad gdt = new Inventory.Ad("gdt splash", 1);
		TorchNativeSplashAd torch = new TorchNativeSplashAd();
		// All three ad objects always exist, so the show and end calls below need no provider
		// checks; only the chosen one is handed to its SDK.
		if (provider.equals("csj")) TTAdSdk.addAd(csj);
		if (provider.equals("gdt")) Inventory.fill("gs1", gdt);
		if (provider.equals("360")) TorchAd.addAd(torch);

		AdFeatureImpl.doForFeature("onAppCreate", activity);
		AdFeatureImpl.doForFeature("pull", new Object[]{activity, appid});
		// Runs the main looper while any handler's status still reads 0, which is neither 1
		// (ready) nor -1 (none), for at most 500 rounds with a 10 ms sleep each.
		for (int i = 0; i < 500 && statuses().contains("=0"); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		System.out.println("pulled " + server.adRequests + ", splash ads (1 ready, -1 none): " + statuses());
		HashMap<String, String> settings = new HashMap<>();
		settings.put("bg", "#336699");
		AdFeatureImpl.doForFeature("save", new Object[]{activity, appid, settings});

		ICallBack callBack = (type, arg) -> {
			System.out.println("engine callback: onCallBack(" + type + ", " + arg + ")");
			return null;
		};
		// A null view means there is no splash to show; the run then stops the server and returns.
		View splash = (View) AdFeatureImpl.doForFeature("onCreateAdSplash", new Object[]{activity, callBack, appid});
		System.out.println("splash view: " + (splash == null ? null : splash.getClass().getSimpleName()));
		if (splash == null) {
			server.stop();
			return;
		}
		activity.setContentView(splash);
		// The ad area is looked up by resource name; if the layout lacks it, nothing is shown or
		// clicked.
		ViewGroup adArea = splash.findViewById(RInformation.getInt(activity, "id", "ad_dcloud_main_img"));
		if (adArea != null && adArea.getChildCount() > 0) {
			System.out.println("ad shown and clicked");
			csj.show();
			// gdt.served stays null unless GDT handed this ad out, so the cast runs only for the
			// gdt provider.
			if (gdt.served != null) ((SplashAD) gdt.served).expose();
			torch.show();
			adArea.getChildAt(0).performClick();
		}
		System.out.println("start-up done: onWillCloseSplash");
		AdFeatureImpl.doForFeature("onWillCloseSplash", new Object[]{activity, appid, splash});
		System.out.println("the ad ends");
		// The end is signalled on every ad object, as the show calls above were.
		csj.timeOver();
		if (gdt.served != null) ((SplashAD) gdt.served).dismiss();
		torch.close();
		AdFeatureImpl.doForFeature("onBack", null);
		// The show and click reports go out on worker threads.
		for (int i = 0; i < 100 && adArea != null && server.adRequests.size() < 3; i++) {
			Thread.sleep(10);
		}
		// Leaves out the first request, which was already printed after the pull.
		System.out.println("reported: " + server.adRequests.subList(1, server.adRequests.size()));
		server.stop();
	}

	private static String statuses() {
		// A LinkedHashMap keeps the printed statuses in the iteration order of sHandlers.
		Map<String, Integer> statuses = new LinkedHashMap<>();
		for (Map.Entry<String, ADBaseHandler> entry : AdFeatureImpl.sHandlers.entrySet()) {
			statuses.put(entry.getKey(), entry.getValue().mPullStatus);
		}
		return statuses.toString();
	}
}
