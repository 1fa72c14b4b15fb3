/*
 * Drives AdFlowMgr.execute through getAds, view binding, height measuring, rewarded video, release
 * and provider queries, with only the gdt module offered, and reads the JS callbacks written back.
 * Most tests put the UNIAD config into the ADHandler bundle and fill a GDT slot before asking.
 * getAd reduces an answered ad to the provider and __id pair that the later calls take.
 */
package io.dcloud.feature.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.comm.Inventory;

import io.dcloud.RInformation;
import io.dcloud.common.adapter.util.AndroidResources;
import io.dcloud.common.adapter.util.SP;
import io.dcloud.feature.ad.dcloud.ADHandler;
import io.dcloud.streamapp.server.StoreServer;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** AdFlowMgr through execute, with the engine's part (bridge, page, feature manager) played here. */
@RunWith(RobolectricTestRunner.class)
public class AdFlowMgrTest extends AdBridge {
	/**
	 * The adpid tpl is a gdt template on posT, cus a gdt custom ad on posC and rw is served from
	 * posR. nopsp has no _psp_ and other names only csj. The single quotes are turned into double
	 * quotes to make valid JSON.
	 */
	private static final String UNIAD = ("{'adpids':{'tpl':{'gdt':'posT','_psp_':'gdt','_type_':'template'},"
			+ "'cus':{'gdt':'posC','_psp_':'gdt','_type_':'custom'},'nopsp':{'gdt':'posT'},'other':{'csj':'c1','_psp_':'csj'},"
			+ "'rw':{'gdt':'posR','_psp_':'gdt'}},'appkeys':{'gdt':'1110'}}").replace('\'', '"');

	@Override
	protected Map<String, String> providers() {
		// Only gdt is offered here, so the csj-only adpid "other" has no module.
		return Collections.singletonMap("gdt", "io.dcloud.feature.ad.gdt.ADGdtModule");
	}

	/** getAds of a cached adpid; answers the first ad's {provider, __id}. */
	private JSONObject getAd(String adpid, Inventory.Ad... ads) throws Exception {
		SP.setBundleData(ADHandler.AdTag, "uniad", UNIAD);
		// Only tpl fills posT, and every other adpid fills posC, so this helper fits just tpl and
		// cus.
		Inventory.fill(adpid.equals("tpl") ? "posT" : "posC", ads);
		exec("getAds", "cbA", "{'adpid':'" + adpid + "','count':" + ads.length + "}");
		JSONObject ad = payload(next()).getJSONArray("ads").getJSONObject(0);
		return new JSONObject().put("provider", ad.get("provider")).put("__id", ad.get("__id"));
	}

	@Test
	public void getAdsAnsweredByGdtTemplateAndCustom() throws Exception {
		SP.setBundleData(ADHandler.AdTag, "uniad", UNIAD);
		Inventory.fill("posT", new Inventory.Ad("t1", 1), new Inventory.Ad("t2", 1));
		exec("getAds", "cb1", "{'adpid':'tpl','count':2}");
		String js = next();
		assertTrue(js, js.startsWith("__JSBridge__.execCallback(\"cb1\",1,"));
		JSONObject ad = payload(js).getJSONArray("ads").getJSONObject(1);
		// The second of the two ads is checked, and a template ad is expected with showMode
		// "large".
		assertEquals("gdt t2 large", ad.get("provider") + " " + ad.get("title") + " " + ad.get("showMode"));

		Inventory.Ad group = new Inventory.Ad("c1", 3);
		group.imgList = Arrays.asList("a.png", "b.png", "c.png");
		Inventory.fill("posC", group);
		exec("getAds", "cb2", "{'adpid':'cus'}");
		ad = payload(next()).getJSONArray("ads").getJSONObject(0);
		// An ad of type 3 with three images is expected as showMode "multiple" with all three
		// images.
		assertEquals("multiple 3", ad.get("showMode") + " " + ad.getJSONArray("imgs").length());
	}

	@Test
	public void getAdsErrors() throws Exception {
		SP.setBundleData(ADHandler.AdTag, "uniad", UNIAD);
		exec("getAds", "cb", "{'adpid':''}");
		// An empty adpid answers with status 2 and code -5000, a missing _psp_ with -5002 and a
		// csj-only adpid with -5003. An empty slot answers with the positive code 5004.
		assertTrue(next().contains(",2,{'code':-5000,"));
		exec("getAds", "cb", "{'adpid':'nopsp'}");
		assertTrue(next().contains("'code':-5002,"));
		exec("getAds", "cb", "{'adpid':'other'}");
		assertTrue(next().contains("'code':-5003,"));
		Inventory.fill("posT");
		exec("getAds", "cb", "{'adpid':'tpl'}");
		assertTrue(next().contains("'code':5004,"));
	}

	@Test
	public void bindInflatesLayoutAndTemplateRenderFiresRenderingCallback() throws Exception {
		exec("createAdView", "n1", "n1", "{}");
		// A view created without a type yields no native view.
		assertEquals(null, mgr.doForFeature("getNativeView", "n1"));
		JSONObject custom = getAd("cus", new Inventory.Ad("c1", 1));
		AdFlowView view = createView("v1");
		exec("renderingBind", "cb", "v1", custom.toString());
		NativeAdContainer root = (NativeAdContainer) view.getChildAt(0);
		assertEquals("c1", ((TextView) root.findViewById(RInformation.getInt(activity, "id", "tv_listitem_ad_title"))).getText());

		Inventory.Ad template = new Inventory.Ad("t1", 1);
		JSONObject ad = getAd("tpl", template);
		AdFlowView view2 = createView("v2");
		exec("setRenderingListener", "cbR", "v2");
		exec("renderingBind", "cb", "v2", ad.toString());
		NativeExpressADView adView = (NativeExpressADView) template.served;
		adView.finishRender(true);
		assertEquals(adView, view2.getChildAt(0));
		adView.expose();
		// Runs the main looper 200 ms ahead so the rendering callback posted after exposure is
		// delivered.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		String js = next();
		assertTrue(js, js.startsWith("__JSBridge__.execCallback(\"cbR\",1,{'code':0,"));
	}

	@Test
	public void groupAdWithTwoImagesRenders() throws Exception {
		Inventory.Ad group = new Inventory.Ad("c1", 3);
		// A type-3 ad with only two images must still render, with its description filled in.
		group.imgList = Arrays.asList("a.png", "b.png");
		AdFlowView view = createView("v1");
		exec("renderingBind", "cb", "v1", getAd("cus", group).toString());
		assertEquals("c1 desc", ((TextView) view.findViewById(RInformation.getInt(activity, "id", "tv_listitem_ad_desc"))).getText());
	}

	@Test
	public void measureAdHeightOfCustomAndRenderedTemplateAd() throws Exception {
		// 43 top + 300 * 720 / 1280 content + 45 bottom at density 1
		assertEquals("\"256\"", exec("measureAdHeight", "300", getAd("cus", new Inventory.Ad("c1", 1)).toString()));
		Inventory.Ad template = new Inventory.Ad("t1", 1);
		JSONObject ad = getAd("tpl", template);
		((NativeExpressADView) template.served).finishRender(true);
		// After the template ad has rendered, its measured height is expected to be 240.
		assertEquals("\"240\"", exec("measureAdHeight", "300", ad.toString()));
	}

	@Test
	public void rewardedLoadPullsConfigThenShowAndClose() throws Exception {
		// No uniad is put into the bundle here, so loading must fetch the config that the server
		// serves, and the config request must name app H5A.
		StoreServer server = new StoreServer(0);
		server.adConfig = "{\"data\":{\"uniad\":" + UNIAD + "}}";
		try {
			shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData.putString("DCLOUD_AD_SERVER", server.getBaseUrl());
			AndroidResources.initAndroidResources(activity);
			Inventory.Ad reward = new Inventory.Ad("r1", 2);
			Inventory.fill("posR", reward);
			exec("RewardedVideoAd", "u1", "{'adpid':'rw'}", "cbV");
			exec("load", "u1");
			assertTrue(next().contains("{'evt':'load'"));
			assertEquals("\"gdt\"", exec("getProvider", "u1"));
			exec("show", "u1");
			((RewardVideoAD) reward.served).complete();
			((RewardVideoAD) reward.served).close();
			assertTrue(next().contains("{'evt':'close','args':{'isEnded':true}}"));
			assertTrue(server.adRequests.toString().contains("/config?appid=H5A"));
		} finally {
			server.stop();
			AndroidResources.initAndroidResources(activity);
		}
	}

	@Test
	public void emptySlotAnswersEachRewardedLoadWith5005() throws Exception {
		SP.setBundleData(ADHandler.AdTag, "uniad", UNIAD);
		Inventory.fill("posR");
		exec("RewardedVideoAd", "u3", "{'adpid':'rw'}", "cbV");
		// Each of six loads on an empty slot must get its own -5005 answer.
		for (int i = 0; i < 6; i++) {
			exec("load", "u3");
			String js = next();
			assertTrue(js, js.contains("'code':-5005,"));
		}
	}

	@Test
	public void releasingTheSecondCachedAdTakesItOut() throws Exception {
		SP.setBundleData(ADHandler.AdTag, "uniad", UNIAD);
		Inventory.fill("posC", new Inventory.Ad("c1", 1), new Inventory.Ad("c2", 1));
		exec("getAds", "cbA", "{'adpid':'cus','count':2}");
		JSONObject second = payload(next()).getJSONArray("ads").getJSONObject(1);
		second = new JSONObject().put("provider", second.get("provider")).put("__id", second.get("__id"));
		exec("releaseAdData", second.toString());
		// After release, measuring the second ad returns null, which shows it has left the cache.
		assertEquals(null, exec("measureAdHeight", "300", second.toString()));
	}

	@Test
	public void showBeforeLoadAndGetProviders() throws Exception {
		exec("RewardedVideoAd", "u2", "{'adpid':'rw'}", "cbV");
		exec("show", "u2");
		// Showing before loading answers -5006. getProviders returns ["gdt"] at once and also
		// sends it to the cbP callback.
		assertTrue(next().contains("'code':-5006,"));
		assertEquals("[\"gdt\"]", exec("getProviders", "cbP"));
		assertTrue(next().contains("\"cbP\",1,[\"gdt\"]"));
	}
}
