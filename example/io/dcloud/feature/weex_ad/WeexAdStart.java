package io.dcloud.feature.weex_ad;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.LinearLayout;

import com.ak.torch.comm.semi.ApiSemiNativeActAdapter;
import com.ak.torch.shell.TorchAd;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays Weex for the u-ad component: the page's getAds caches a gdt custom, a 360 custom and a csj template ad
 * in their provider modules; Weex creates a u-ad -Dwidth px wide (default 300) for each, listens to dislike and
 * sets its data; the ads are shown, clicked and the template one disliked. Prints the style heights, the events
 * and the statistics the ad service got.
 */
@RunWith(RobolectricTestRunner.class)
public class WeexAdStart extends AdBridge {
	/**
	 * One slot per provider: gdt and 360 custom, csj template.
	 */
	private static final String UNIAD = "{'adpids':{'gdtC':{'gdt':'posC','_psp_':'gdt','_type_':'custom'},"
			+ "'360C':{'360':'s2','_psp_':'360','_type_':'custom'},'csjT':{'csj':'c1','_psp_':'csj','_type_':'template'}},"
			+ "'appkeys':{'gdt':'1110','360':'k360','csj':'5001'}}";
	private WXSDKInstance instance;


	@Test
	public void start() throws Exception {
		StoreServer server = new StoreServer(0);
		// The uniad settings reach the app through SP below, not through this server.
		server.adConfig = "{}";
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData.putString("DCLOUD_AD_SERVER", server.getBaseUrl());
		AndroidResources.initAndroidResources(activity);
		// Stored before initPlugin and before the first getAds that reads it.
		SP.setBundleData(ADHandler.AdTag, "uniad", UNIAD.replace('\'', '"'));
		DCWXAdPlugin.initPlugin(activity);
		System.out.println("plug-ins: " + WeexInstanceMgr.debugPlugins);
		instance = new WXSDKInstance(activity);
		LinearLayout page = new LinearLayout(activity);
		page.setOrientation(LinearLayout.VERTICAL);
		activity.setContentView(page);

		Inventory.Ad gdt = new Inventory.Ad("gdt ad", 1);
		// Filled before uAd, whose getAds takes this ad.
		Inventory.fill("posC", gdt);
		DCWXAd gdtAd = uAd(page, "gdt", "gdtC");
		gdt.expose();
		gdtAd.getHostView().findViewById(RInformation.getInt(activity, "id", "gdt_rootWrapper")).performClick();

		ApiSemiNativeActAdapter torch = new ApiSemiNativeActAdapter(10, 1, "360 ad", "desc", "Open", "p.png", 640, 480);
		// Added before uAd, so the 360 getAds finds it.
		TorchAd.addAd(torch);
		DCWXAd torchAd = uAd(page, "360", "360C");
		torch.onAdShow(torchAd.getHostView());
		torchAd.getHostView().findViewById(RInformation.getInt(activity, "id", "btn_listitem_creative")).performClick();

		TTNativeExpressAd csj = new TTNativeExpressAd(activity);
		TTAdSdk.addAd(csj);
		uAd(page, "csj", "csjT");
		// The template ad reports its rendered size before its style height is read.
		csj.renderSuccess(300, 250);
		System.out.println("csj rendered: style height " + height("csj"));
		csj.show();
		csj.getExpressAdView().performClick();
		csj.dislike(0, "not interested");
		System.out.println("csj disliked: style height " + height("csj"));

		System.out.println("events: " + instance.firedEvents);
		// The statistics go out on worker threads: wait up to 5 s for the six.
		for (int i = 0; i < 250 && server.adRequests.size() < 6; i++) {
			Thread.sleep(20);
		}
		for (String request : server.adRequests) {
			System.out.println("ad service got: " + request);
		}
		server.stop();
	}

	/** Weex's part: makes u-ad in the page, listens to dislike and sets data to the first ad getAds of adpid answers. */
	private DCWXAd uAd(LinearLayout page, String ref, String adpid) throws Exception {
		exec("getAds", "cbAds", "{'adpid':'" + adpid + "'}");
		// The u-ad gets the first ad of the answer as its data.
		String data = payload(next()).getJSONArray("ads").getJSONObject(0).toString();
		// Width from -Dwidth, by default 300.
		DCWXAd ad = (DCWXAd) WXSDKEngine.createComponent("u-ad", instance, new BasicComponentData(ref, Integer.getInteger("width", 300)));
		page.addView(ad.getHostView());
		// dislike is listened to before the data is set.
		ad.addEvent("dislike");
		ad.updateProperty("data", data);
		// Lets posted layout work run before the height and children are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		System.out.println("u-ad " + ref + ": data " + data + "\n  style height " + height(ref) + ", shows "
				+ (ad.getHostView().getChildCount() > 0 ? ad.getHostView().getChildAt(0).getClass().getSimpleName() : "nothing"));
		return ad;
	}

	private Float height(String ref) {
		return WXBridgeManager.getInstance().getStyleHeight(instance.getInstanceId(), ref);
	}
}
