/*
 * Runs the splash ad feature as the app would at start. start points the DCLOUD_AD_SERVER metadata
 * at a local StoreServer whose ad config it sets, calls onAppCreate and pull through
 * AdFeatureImpl.doForFeature, and waits until no handler in AdFeatureImpl.sHandlers still has pull
 * status 0. After that, createSplash asks for the splash view and willClose announces its close,
 * while the ICallBack records each callback as "type arg" in callbacks, which the tests compare as
 * text. Provider SDKs are prepared before start, since the pull is what asks them for their ads.
 */
package io.dcloud.feature.ad.dcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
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
import io.dcloud.feature.ad.gdt.AdGdtHandler;
import io.dcloud.streamapp.server.StoreServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Splash ads at app start through AdFeatureImpl.doForFeature, with the engine's part played here. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {
	/**
	 * Base64 of an image file written to disk for the tests that need a real splash image.
	 */
	private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==";
	private final List<String> callbacks = new ArrayList<>();
	/**
	 * Each callback becomes one entry such as "1 H5A", so a list printed as "[1 H5A]" means
	 * exactly one call.
	 */
	private final ICallBack callBack = (type, arg) -> callbacks.add(type + " " + arg);
	private Activity activity;
	private StoreServer server;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		// Every test calls start, so server is set by the time this runs.
		server.stop();
		// Resources are read again after the server stops, since start changed the metadata they
		// are built from.
		AndroidResources.initAndroidResources(activity);
	}

	/** App create and pull, the ad service answering {data}; waits until every handler has pulled. */
	private void start(String data) throws Exception {
		// start may run several times in one test; the previous server is stopped before a new one
		// is made.
		if (server != null) {
			server.stop();
		}
		// Port 0 lets the server pick a free port; getBaseUrl then gives the address written into
		// the metadata.
		server = new StoreServer(0);
		// The service answers the given data wrapped as {"data": ...}, with single quotes made
		// double to form JSON.
		server.adConfig = ("{'data':" + data + "}").replace('\'', '"');
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData.putString("DCLOUD_AD_SERVER", server.getBaseUrl());
		// Resources are initialised again so the new DCLOUD_AD_SERVER value is read before the
		// feature starts.
		AndroidResources.initAndroidResources(activity);
		AdFeatureImpl.doForFeature("onAppCreate", activity);
		AdFeatureImpl.doForFeature("pull", new Object[]{activity, "H5A"});
		await(() -> !statuses().contains("0"));
	}

	private String statuses() {
		List<Integer> statuses = new ArrayList<>();
		for (ADBaseHandler handler : AdFeatureImpl.sHandlers.values()) {
			statuses.add(handler.mPullStatus);
		}
		return statuses.toString();
	}

	private View createSplash() {
		return (View) AdFeatureImpl.doForFeature("onCreateAdSplash", new Object[]{activity, callBack, "H5A"});
	}

	private void willClose(View splash) {
		AdFeatureImpl.doForFeature("onWillCloseSplash", new Object[]{activity, "H5A", splash});
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Up to 500 rounds of draining the main looper and sleeping 10 ms, about five seconds in
		// all, before the final assertion decides.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void eachProvidersSplashIsPulledShownClickedAndClosedOnce() throws Exception {
		String[] providers = {"csj", "gdt", "360"};
		String[] tids = {"68", "67", "64"};
		// Index i picks the provider, its expected name in providers and the tid its reports must
		// carry in tids.
		for (int i = 0; i < 3; i++) {
			// Only this provider's SDK has a splash ad; the others answer no-fill.
			TTSplashAd csj = new TTSplashAd(activity);
			Inventory.Ad gdt = new Inventory.Ad("g1", 1);
			TorchNativeSplashAd torch = new TorchNativeSplashAd();
			if (i == 0) TTAdSdk.addAd(csj);
			// gdt is filled on every pass, with an empty list when it is not the provider under
			// test, so its slot holds no ad then.
			Inventory.fill("gs1", i == 1 ? new Inventory.Ad[]{gdt} : new Inventory.Ad[0]);
			if (i == 2) TorchAd.addAd(torch);
			callbacks.clear();
			start("{'uniad':{'appkeys':{'csj':'5001','gdt':'1110','360':'k360'},'splash':{'csj':'cs1','gdt':'gs1','360':'ts1','_adpid_':'sp1'}}}");

			// Each SDK is then made to show its ad, and the first child of the main image
			// container is clicked.
			View splash = createSplash();
			if (i == 0) csj.show();
			else if (i == 1) ((SplashAD) gdt.served).expose();
			else torch.show();
			((ViewGroup) splash.findViewById(RInformation.getInt(activity, "id", "ad_dcloud_main_img"))).getChildAt(0).performClick();
			// csj and 360 close as a click deferred it; gdt stays until its ad is dismissed.
			willClose(splash);
			// Callbacks seen before the SDK's own end: one "1 H5A" for csj and 360, none for gdt.
			String closed = callbacks.toString();
			// Ending the ad must add no second callback for csj and 360 and the first one for gdt,
			// so every provider ends with exactly "[1 H5A]".
			if (i == 0) csj.timeOver();
			else if (i == 1) ((SplashAD) gdt.served).dismiss();
			else torch.close();
			assertEquals(providers[i] + " " + new String[]{"AdCsjSplashView [1 H5A]", "AdGdtSplashView []", "Ad360SplashView [1 H5A]"}[i] + " [1 H5A]",
					providers[i] + " " + splash.getClass().getSimpleName() + " " + closed + " " + callbacks);
			String tid = "&tid=" + tids[i] + "&";
			// Requests reach the server asynchronously, so the test waits until requests with this
			// provider's tid carry both t=40 and t=41.
			await(() -> server.adRequests.stream().anyMatch(r -> r.contains(tid) && r.contains("&t=40&"))
					&& server.adRequests.stream().anyMatch(r -> r.contains(tid) && r.contains("&t=41&")));
		}
	}

	@Test
	public void showsThatComeAfterTheSplashClosedAreIgnored() throws Exception {
		Inventory.Ad gdt = new Inventory.Ad("g1", 1);
		Inventory.fill("gs1", gdt);
		TorchNativeSplashAd torch = new TorchNativeSplashAd();
		TorchAd.addAd(torch);
		start("{'uniad':{'appkeys':{'gdt':'1110','360':'k360'},'splash':{'gdt':'gs1','360':'ts1','_adpid_':'sp1'}}}");
		((SplashAD) gdt.served).dismiss();
		torch.close();
		((SplashAD) gdt.served).present();
		torch.show();
		assertEquals("[]", callbacks.toString());
	}

	@Test
	public void providersWithoutKeysFailAndMakeNoSplash() throws Exception {
		Inventory.fill("gs1", new Inventory.Ad("g1", 1));
		TorchAd.addAd(new TorchNativeSplashAd());
		// csj and 360 lack their app key, gdt its splash id.
		start("{'uniad':{'appkeys':{'gdt':'1110'},'splash':{'csj':'cs1','360':'ts1'}}}");
		// Each of the three handlers ends with status -1.
		assertEquals("[-1, -1, -1]", statuses());
		assertNull(createSplash());
		// No SDK was asked for its ad.
		assertEquals(1, Inventory.take("gs1", 9).size());
		assertEquals(1, TorchAd.take(TorchNativeSplashAd.class, 9).size());
	}

	@Test
	public void eachSaveKeepsOnlyThatAppsSplashSettings() throws Exception {
		// The image lives in external storage and its path is passed as img.
		File image = new File(Environment.getExternalStorageDirectory(), "splash.png");
		image.getParentFile().mkdirs();
		Files.write(image.toPath(), Base64.getDecoder().decode(PNG));
		start("{'uniad':{}}");
		AdGdtHandler gdt = (AdGdtHandler) AdFeatureImpl.sHandlers.get("gdt");
		HashMap<String, String> first = new HashMap<>();
		first.put("img", image.getPath());
		// Saving for app A1 with an img gives the gdt handler an icon; the next save, for A2 with
		// no img, must leave no icon rather than keep A1's.
		AdFeatureImpl.doForFeature("save", new Object[]{activity, "A1", first});
		assertNotNull(gdt.getIcon());
		AdFeatureImpl.doForFeature("save", new Object[]{activity, "A2", new HashMap<String, String>()});
		assertNull(gdt.getIcon());
	}

	@Test
	public void appsOwnSplashAdOnceItsImageIsFetched() throws Exception {
		File image = new File(activity.getCacheDir(), "own.png");
		Files.write(image.toPath(), Base64.getDecoder().decode(PNG));
		// The app's own splash ad points img at a file URI of the image just written.
		start("{'uniad':{},'splashad':{'adid':'d1','img':'" + image.toURI() + "'}}");
		View splash = createSplash();
		assertTrue(splash instanceof SplashADView);
		willClose(splash);
		// willClose runs twice, yet the callback must fire only once.
		willClose(splash);
		assertEquals("[1 H5A]", callbacks.toString());
	}
}
