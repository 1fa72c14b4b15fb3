/*
 * Drives the csj ad provider through the action bridge inherited from AdBridge. Each test queues
 * bytedance SDK ads with TTAdSdk.addAd, calls actions by name with exec, and reads the JavaScript
 * callbacks the bridge emits with next and payload. setUp stores the uniad config before every
 * test, so getAds can map each adpid to its csj slot, its provider order and its template or
 * custom type. Ads are fetched with getAds first, and their answered JSON is then handed back to
 * renderingBind, measureAdHeight and releaseAdData, so fetching always comes before binding.
 */
package io.dcloud.feature.ad.csj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.qq.e.comm.Inventory;

import io.dcloud.RInformation;
import io.dcloud.common.adapter.util.SP;
import io.dcloud.feature.ad.AdBridge;
import io.dcloud.feature.ad.AdFlowView;
import io.dcloud.feature.ad.dcloud.ADHandler;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The csj provider through AdFlowMgr.execute, with the engine's part played here. */
@RunWith(RobolectricTestRunner.class)
public class ADCsjModuleTest extends AdBridge {
	/**
	 * Single quotes keep the config readable in Java and are swapped for double quotes to make
	 * valid JSON; csjFirst and gdtFirst share both slots and differ only in their _psp_ order,
	 * which the last test relies on.
	 */
	private static final String UNIAD = ("{'adpids':{'tpl':{'csj':'c1','_psp_':'csj','_type_':'template'},"
			+ "'cus':{'csj':'c2','_psp_':'csj','_type_':'custom'},'rw':{'csj':'r1','_psp_':'csj'},"
			+ "'csjFirst':{'csj':'c3','gdt':'posB','_psp_':'csj,gdt'},'gdtFirst':{'csj':'c3','gdt':'posB','_psp_':'gdt,csj'}},"
			+ "'appkeys':{'csj':'5001','gdt':'1110'}}").replace('\'', '"');

	@Before
	public void setUp() {
		// Runs before each test so every action reads the same adpid table, with the app keys
		// under appkeys.
		SP.setBundleData(ADHandler.AdTag, "uniad", UNIAD);
	}

	/** getAds of adpid after the ad is added; answers the first ad of the answer. */
	private JSONObject getAd(String adpid, Object ad) throws Exception {
		TTAdSdk.addAd(ad);
		exec("getAds", "cbA", "{'adpid':'" + adpid + "','count':1,'width':'300px'}");
		return payload(next()).getJSONArray("ads").getJSONObject(0);
	}

	/**
	 * The rendering, dislike and download listeners are set before renderingBind, so callbacks
	 * raised during or after the bind have ids to answer to; the tests then look for cbR, cbD and
	 * cbL in next().
	 */
	private AdFlowView bindView(String uuid, JSONObject ad) {
		AdFlowView view = createView(uuid);
		exec("setRenderingListener", "cbR", uuid);
		exec("setDislikeListener", "cbD", uuid);
		exec("setDownloadListener", "cbL", uuid);
		exec("renderingBind", "cb", uuid, ad.toString());
		return view;
	}

	/**
	 * Three images are given whatever the mode, so every layout, the three-image one included, has
	 * enough to show; the title carries the mode, e.g. mode 4 gives "t4".
	 */
	private static TTFeedAd feedAd(int imageMode, int interactionType) {
		TTImage image = new TTImage(600, 300, "a.png");
		return new TTFeedAd(imageMode, interactionType, "t" + imageMode, "d", "Go", Arrays.asList(image, image, image));
	}

	@Test
	public void getAdsAnsweredByCsjTemplateAndCustom() throws Exception {
		TTAdSdk.addAd(new TTNativeExpressAd(activity));
		TTAdSdk.addAd(new TTNativeExpressAd(activity));
		// Count 2 asks for both queued express ads in one answer; status 1 in execCallback marks
		// success.
		exec("getAds", "cb1", "{'adpid':'tpl','count':2,'width':'-1'}");
		String js = next();
		assertTrue(js, js.startsWith("__JSBridge__.execCallback(\"cb1\",1,"));
		assertEquals("csj csj", payload(js).getJSONArray("ads").getJSONObject(0).get("provider") + " " + payload(js).getJSONArray("ads").getJSONObject(1).get("provider"));

		JSONObject ad = getAd("cus", feedAd(4, 4));
		// imageMode 4 with interactionType 4 is expected to map to showMode "multiple" and
		// actionType "download", with all three images kept.
		assertEquals("t4 multiple download 3", ad.get("title") + " " + ad.get("showMode") + " " + ad.get("actionType") + " " + ad.getJSONArray("imgs").length());

		// No csj ad is queued any more, so the same adpid now fails with status 2 and code 20001.
		exec("getAds", "cb2", "{'adpid':'cus'}");
		assertTrue(next().contains("\"cb2\",2,{'code':20001,'message':\"no ad\"}"));
	}

	@Test
	public void renderingBindOfEachImageModeInflatesItsLayout() throws Exception {
		// Indexed by mode - 2: modes 2 and 3 both expect the single image view, mode 4 the
		// three-image view and mode 5 the video view.
		String[] ids = {"iv_listitem_image", "iv_listitem_image", "iv_listitem_image3", "iv_listitem_video"};
		for (int mode = 2; mode <= 5; mode++) {
			TTFeedAd feed = feedAd(mode, 4);
			JSONObject ad = getAd("cus", feed);
			AdFlowView view = bindView("v" + mode, ad);
			assertEquals("t" + mode, ((TextView) view.findViewById(RInformation.getInt(activity, "id", "tv_listitem_ad_title"))).getText());
			assertNotNull(view.getChildAt(0).findViewById(RInformation.getInt(activity, "id", ids[mode - 2])));
			// exec answers its result JSON-quoted, so the measured height must equal the view's
			// inner height as a quoted string.
			assertEquals("\"" + view.mInnerHeight + "\"", exec("measureAdHeight", "300", ad.toString()));
			exec("changeDownloadStatus", "cb", "v" + mode);
			assertTrue(next().contains("\"cbL\",1,{'status':1}"));
			// After releaseAdData the ad is no longer known, so measuring it answers null.
			exec("releaseAdData", ad.toString());
			assertNull(exec("measureAdHeight", "300", ad.toString()));
		}
	}

	@Test
	public void feedAdsWithFewerImagesThanTheirLayoutRender() throws Exception {
		// imageMode 4 lays out three images; here only one is given, and the bind must still fill
		// the title.
		JSONObject group = getAd("cus", new TTFeedAd(4, 4, "g", "d", "Go", Arrays.asList(new TTImage(600, 300, "a.png"))));
		AdFlowView view = bindView("v1", group);
		assertEquals("g", ((TextView) view.findViewById(RInformation.getInt(activity, "id", "tv_listitem_ad_title"))).getText());
		JSONObject large = getAd("cus", new TTFeedAd(3, 4, "l", "d", "Go", Arrays.asList()));
		bindView("v2", large);
		// 43 top + no image + 45 bottom at density 1
		assertEquals("\"88\"", exec("measureAdHeight", "300", large.toString()));
	}

	@Test
	public void templateRenderAndDislikeReachTheirCallbacksAndDestroyCleans() throws Exception {
		TTNativeExpressAd express = new TTNativeExpressAd(activity);
		JSONObject ad = getAd("tpl", express);
		AdFlowView view = bindView("v1", ad);
		// Rendering at 300 by 250 must reach cbR with those sizes and put the express view in as
		// the host's first child.
		express.renderSuccess(300, 250);
		assertTrue(next().contains("\"cbR\",1,{'code':0,'width':300,'height':250}"));
		assertEquals(express.getExpressAdView(), view.getChildAt(0));
		assertEquals("\"250\"", exec("measureAdHeight", "300", ad.toString()));
		// Dislike reaches cbD with its reason and empties the host view.
		express.dislike(1, "seen");
		assertTrue(next().contains("\"cbD\",1,{'reason':\"seen\"}"));
		assertEquals(0, view.getChildCount());
		// destroyNativeView forgets the bound ad, so measuring it afterwards answers null.
		mgr.destroyNativeView(view);
		assertNull(exec("measureAdHeight", "300", ad.toString()));
	}

	@Test
	public void rewardedLoadShowVerifyAndClose() throws Exception {
		TTRewardVideoAd reward = new TTRewardVideoAd();
		TTAdSdk.addAd(reward);
		// Creates reward instance u1 for adpid rw, with cbV receiving its events as evt objects.
		exec("RewardedVideoAd", "u1", "{'adpid':'rw'}", "cbV");
		exec("load", "u1");
		assertTrue(next().contains("{'evt':'load'"));
		assertEquals("\"csj\"", exec("getProvider", "u1"));
		exec("show", "u1");
		// complete is expected to raise verify with isValid true, and the close after it reports
		// isEnded true.
		reward.complete();
		assertTrue(next().contains("{'evt':'verify','args':{'isValid':true}}"));
		reward.close();
		assertTrue(next().contains("{'evt':'close','args':{'isEnded':true}}"));
	}

	@Test
	public void getAdsWithCsjAndGdtAnswersFromTheFirstInOrder() throws Exception {
		for (String adpid : new String[]{"csjFirst", "gdtFirst"}) {
			// Each pass resets the bridge and gives both SDKs an ad; the provider named first in
			// _psp_ must answer, so "csjFirst".substring(0, 3) expects "csj" and "gdtFirst"
			// expects "gdt".
			setUpBridge();
			TTAdSdk.addAd(new TTNativeExpressAd(activity));
			Inventory.fill("posB", new Inventory.Ad("g1", 1));
			exec("getAds", adpid, "{'adpid':'" + adpid + "'}");
			String js = next();
			assertTrue(js, js.contains("\"" + adpid + "\",1,"));
			assertEquals(adpid.substring(0, 3), payload(js).getJSONArray("ads").getJSONObject(0).get("provider"));
		}
	}
}
