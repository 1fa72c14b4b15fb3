/*
 * Checks the u-ad Weex component registered by DCWXAdPlugin.initPlugin. Each test fetches an ad
 * through getAds on the AdBridge action bridge, then makes a component with uAd and hands it that
 * ad's JSON as its data property, as a page would. The component binds gdt, 360 or csj ads into
 * its host view, and the tests read the result from the inflated views, from the style height
 * WXBridgeManager holds for each ref, and from the events the instance has fired. Provider
 * inventories are filled before each getAds, since getAds answers from them.
 */
package io.dcloud.feature.weex_ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.ak.torch.comm.semi.ApiSemiNativeActAdapter;
import com.ak.torch.shell.TorchAd;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.Inventory;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.WXBridgeManager;
import com.taobao.weex.ui.action.BasicComponentData;

import io.dcloud.RInformation;
import io.dcloud.common.adapter.util.AndroidResources;
import io.dcloud.common.adapter.util.SP;
import io.dcloud.feature.ad.AdBridge;
import io.dcloud.feature.ad.dcloud.ADHandler;
import io.dcloud.feature.weex.WeexInstanceMgr;
import io.dcloud.streamapp.server.StoreServer;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** u-ad as Weex makes and drives it, over ads the providers' getAds cached through AdFlowMgr. */
@RunWith(RobolectricTestRunner.class)
public class DCWXAdTest extends AdBridge {
	/**
	 * Five adpids with one slot each, covering gdt custom and template, 360 custom, and csj
	 * template and custom; quotes are swapped to make JSON.
	 */
	private static final String UNIAD = ("{'adpids':{'gdtC':{'gdt':'posC','_psp_':'gdt','_type_':'custom'},"
			+ "'gdtT':{'gdt':'posT','_psp_':'gdt','_type_':'template'},'360C':{'360':'s2','_psp_':'360','_type_':'custom'},"
			+ "'csjT':{'csj':'c1','_psp_':'csj','_type_':'template'},'csjC':{'csj':'c2','_psp_':'csj','_type_':'custom'}},'appkeys':{'gdt':'1110','360':'k360','csj':'5001'}}").replace('\'', '"');
	private WXSDKInstance instance;


	@Before
	public void setUp() {
		SP.setBundleData(ADHandler.AdTag, "uniad", UNIAD);
		// Each test gets a new instance, whose firedEvents and style heights the tests read.
		instance = new WXSDKInstance(activity);
		// initPlugin registers u-ad, which createComponent needs.
		DCWXAdPlugin.initPlugin(activity);
	}

	/** The first ad getAds of adpid answers, as the page passes it to data. */
	private String getAd(String adpid) throws Exception {
		exec("getAds", "cbA", "{'adpid':'" + adpid + "'}");
		return payload(next()).getJSONArray("ads").getJSONObject(0).toString();
	}

	/** u-ad made by Weex 300 px wide, listening to dislike, with the data set. */
	private DCWXAd uAd(String ref, String data) throws Exception {
		// Width 300 is passed in the component data, so the custom layouts are sized at 300 as in
		// the height sums below.
		DCWXAd ad = (DCWXAd) WXSDKEngine.createComponent("u-ad", instance, new BasicComponentData(ref, 300));
		// dislike is subscribed before data is set, so dislike or close from the bound ad is fired
		// on the instance.
		ad.addEvent("dislike");
		ad.updateProperty("data", data);
		return ad;
	}

	private Float height(String ref) {
		// Answers null while no height has been set for ref.
		return WXBridgeManager.getInstance().getStyleHeight(instance.getInstanceId(), ref);
	}

	private String text(DCWXAd ad, String id) {
		return ((TextView) ad.getHostView().findViewById(RInformation.getInt(activity, "id", id))).getText().toString();
	}

	@Test
	public void initPluginRegistersUAd() throws Exception {
		// The host view of u-ad is an AdView, and the plugin also records DCWXAd under "ad" in
		// debugPlugins.
		assertTrue(WXSDKEngine.createComponent("u-ad", instance, new BasicComponentData("r", 300)).getHostView() instanceof AdView);
		assertEquals(DCWXAd.class, WeexInstanceMgr.debugPlugins.get("ad"));
	}

	@Test
	public void dataOfGdtAnd360CustomAdsBindsThemAndSetsTheComputedHeight() throws Exception {
		// Each ad is queued just before its own getAds, so each adpid answers with its own ad.
		Inventory.fill("posC", new Inventory.Ad("g1", 1));
		DCWXAd gdt = uAd("g", getAd("gdtC"));
		TorchAd.addAd(new ApiSemiNativeActAdapter(10, 1, "t1", "D", "Open", "p.png", 640, 480));
		DCWXAd torch = uAd("t", getAd("360C"));
		// 43 top + 300 * 720 / 1280 (gdt) or 300 * 480 / 640 (360) content + 45 bottom, at density 1
		assertEquals("g1 256.0 t1 Open 313.0", text(gdt, "tv_listitem_ad_title") + " " + height("g") + " "
				+ text(torch, "tv_listitem_ad_title") + " " + text(torch, "btn_listitem_creative") + " " + height("t"));
	}

	@Test
	public void adsWithoutALayoutBindNothingAndAdsWithFewImagesRender() throws Exception {
		// Torch first argument 11 and csj imageMode 1 are expected to bind nothing, leaving both
		// hosts childless.
		TorchAd.addAd(new ApiSemiNativeActAdapter(11, 1, "s", "D", "Open", "p.png", 640, 480));
		TTImage image = new TTImage(600, 300, "a.png");
		TTAdSdk.addAd(new TTFeedAd(1, 3, "f", "d", "Go", Arrays.asList(image)));
		assertEquals(0, uAd("t", getAd("360C")).getHostView().getChildCount() + uAd("f", getAd("csjC")).getHostView().getChildCount());
		// csj mode 4 with a single image and a gdt group of two images must still render, filling
		// the title and the description.
		TTAdSdk.addAd(new TTFeedAd(4, 3, "c", "d", "Go", Arrays.asList(image)));
		Inventory.Ad group = new Inventory.Ad("g", 3);
		group.imgList = Arrays.asList("a.png", "b.png");
		Inventory.fill("posC", group);
		assertEquals("c g desc", text(uAd("c", getAd("csjC")), "tv_listitem_ad_title") + " " + text(uAd("g", getAd("gdtC")), "tv_listitem_ad_desc"));
	}

	@Test
	public void gdtExpressAdReboundToANativeAdNoLongerHearsItsRender() throws Exception {
		// A template ad is bound first, then data is replaced by a custom ad before the template
		// finishes rendering; the late finishRender must not displace the custom layout.
		Inventory.Ad template = new Inventory.Ad("t1", 1);
		Inventory.fill("posT", template);
		DCWXAd ad = uAd("g", getAd("gdtT"));
		Inventory.fill("posC", new Inventory.Ad("c1", 1));
		ad.updateProperty("data", getAd("gdtC"));
		((NativeExpressADView) template.served).finishRender(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("c1", text(ad, "tv_listitem_ad_title"));
	}

	@Test
	public void emptyDataBindsNothing() throws Exception {
		// An empty string and then an empty object are both expected to leave the host empty and
		// set no height.
		DCWXAd ad = uAd("e", "");
		ad.updateProperty("data", "{}");
		assertEquals(0, ad.getHostView().getChildCount());
		assertNull(height("e"));
	}

	@Test
	public void csjExpressAdSetsItsHeightWhenRendered() throws Exception {
		TTNativeExpressAd express = new TTNativeExpressAd(activity);
		TTAdSdk.addAd(express);
		DCWXAd ad = uAd("c", getAd("csjT"));
		// No height is set until the express ad renders; renderSuccess then makes its view the
		// host's first child and sets the height to 250.
		assertNull(height("c"));
		express.renderSuccess(300, 250);
		assertEquals(express.getExpressAdView(), ad.getHostView().getChildAt(0));
		assertEquals(250f, height("c"), 0);
	}

	@Test
	public void gdtExpressRenderSetsHeightAndDislikeOrCloseFiresTheEventUntilDestroyed() throws Exception {
		TTNativeExpressAd express = new TTNativeExpressAd(activity);
		TTAdSdk.addAd(express);
		uAd("c", getAd("csjT"));
		// The csj dislike with reason "seen" becomes the first fired event.
		express.dislike(1, "seen");
		Inventory.Ad template = new Inventory.Ad("t1", 1);
		Inventory.fill("posT", template);
		DCWXAd gdt = uAd("g", getAd("gdtT"));
		// The gdt host is put into the activity's content before the render, and the looper is
		// drained and advanced 200 ms before the height of 240 is read.
		activity.setContentView(gdt.getHostView());
		NativeExpressADView view = (NativeExpressADView) template.served;
		view.finishRender(true);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(240f, height("g"), 0);
		// close is fired as a dislike with an empty value; after it both refs hold height 0.
		view.close();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[c dislike {detail={value=seen}}, g dislike {detail={value=}}]", instance.firedEvents.toString());
		assertEquals(0f, height("c") + height("g"), 0);
		// destroy unregisters the GDT receiver: a later close reaches nobody
		gdt.destroy();
		view.close();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, instance.firedEvents.size());
	}

	@Test
	public void showsAndClicksAreReported() throws Exception {
		// A local StoreServer on a free port receives the reports.
		StoreServer server = new StoreServer(0);
		server.adConfig = "{}";
		try {
			// The server address is written into the metadata and resources are read again, so
			// reports go to this server.
			shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData.putString("DCLOUD_AD_SERVER", server.getBaseUrl());
			AndroidResources.initAndroidResources(activity);
			Inventory.Ad gdt = new Inventory.Ad("g1", 1);
			Inventory.fill("posC", gdt);
			DCWXAd ad = uAd("g", getAd("gdtC"));
			gdt.expose();
			ad.getHostView().findViewById(RInformation.getInt(activity, "id", "gdt_rootWrapper")).performClick();
			// Polls up to 250 times at 20 ms for the two requests.
			for (int i = 0; i < 250 && server.adRequests.size() < 2; i++) {
				Thread.sleep(20);
			}
			String stats = server.adRequests.toString();
			// The report carries tid=72 with t=40 for slot posC and adpid gdtC, and another
			// request must carry t=41.
			assertTrue(stats, stats.contains("tid=72&adid=null&t=40&appkey=null&psid=posC&adpid=gdtC") && stats.contains("&t=41&"));
		} finally {
			// In finally, so the server stops and resources are read again even when an assertion
			// fails.
			server.stop();
			AndroidResources.initAndroidResources(activity);
		}
	}
}
