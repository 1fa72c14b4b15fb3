/*
 * Drives the 360 provider through the AdBridge action bridge, with providers overridden to the
 * single AD360Module entry. Tests queue Torch ads with TorchAd.addAd, fetch them with getAds, and
 * pass the answered JSON back into renderingBind, measureAdHeight and releaseAdData. SDK-side
 * events such as renderSuccess, show, close and setAPPStatus are then raised on the ad objects and
 * checked in the callbacks next returns. Reward tests create instance u1 once and reload it
 * through load, which waits until the module has attached its reward listener.
 */
package io.dcloud.feature.ad.juhe360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import com.ak.torch.base.listener.TorchAdRewardListener;
import com.ak.torch.comm.express.ApiExpressActAdapter;
import com.ak.torch.comm.semi.ApiSemiNativeActAdapter;
import com.ak.torch.core.ad.TorchRewardVideoAd;
import com.ak.torch.shell.TorchAd;

import io.dcloud.RInformation;
import io.dcloud.common.adapter.util.SP;
import io.dcloud.feature.ad.AdBridge;
import io.dcloud.feature.ad.AdFlowView;
import io.dcloud.feature.ad.dcloud.ADHandler;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The 360 provider through AdFlowMgr.execute, over the Torch stand-in's inventory. */
@RunWith(RobolectricTestRunner.class)
public class AD360ModuleTest extends AdBridge {
	/**
	 * Single quotes are swapped for double quotes to make JSON; tpl, cus and rw map to 360 slots
	 * s1, s2 and s3 under app key k360.
	 */
	private static final String UNIAD = ("{'adpids':{'tpl':{'360':'s1','_psp_':'360','_type_':'template'},"
			+ "'cus':{'360':'s2','_psp_':'360','_type_':'custom'},'rw':{'360':'s3','_psp_':'360'}},'appkeys':{'360':'k360'}}").replace('\'', '"');

	@Override
	protected Map<String, String> providers() {
		// The map holds only the 360 entry, naming AD360Module by class name.
		return Collections.singletonMap("360", "io.dcloud.feature.ad.juhe360.AD360Module");
	}

	@Before
	public void setUp() {
		SP.setBundleData(ADHandler.AdTag, "uniad", UNIAD);
	}

	/** getAds of adpid over the given Torch ads; answers the ads' JSON. */
	private JSONArray getAds(String adpid, Object... ads) throws Exception {
		for (Object ad : ads) {
			TorchAd.addAd(ad);
		}
		// count equals the number of queued ads, so the answer is expected to hold every one of
		// them.
		exec("getAds", "cbA", "{'adpid':'" + adpid + "','count':" + ads.length + "}");
		return payload(next()).getJSONArray("ads");
	}

	private String text(AdFlowView view, String name) {
		// Looks up a view of the bound layout by resource name and returns its text.
		return ((TextView) view.findViewById(RInformation.getInt(activity, "id", name))).getText().toString();
	}

	@Test
	public void getAdsAnsweredBy360TemplateAndCustom() throws Exception {
		JSONArray ads = getAds("tpl", new ApiExpressActAdapter(activity, 200), new ApiExpressActAdapter(activity, 200));
		assertEquals("2 360", ads.length() + " " + ads.getJSONObject(1).get("provider"));

		// First argument 10 is expected to give showMode "large", and second argument 2 actionType
		// "download".
		JSONObject ad = getAds("cus", new ApiSemiNativeActAdapter(10, 2, "T", "D", "Get", "a.png", 1280, 720)).getJSONObject(0);
		assertEquals("large download T a.png", ad.get("showMode") + " " + ad.get("actionType") + " " + ad.get("title") + " " + ad.getJSONArray("imgs").get(0));
		// 43 top + 300 * 720 / 1280 content + 45 bottom at density 1
		assertEquals("\"256\"", exec("measureAdHeight", "300", ad.toString()));
		// Releasing the ad makes it unknown, so measuring again answers null.
		exec("releaseAdData", ad.toString());
		assertNull(exec("measureAdHeight", "300", ad.toString()));

		// No Torch ad is left, so the next getAds answers status 2 with TorchAd.NO_AD as its code.
		exec("getAds", "cb", "{'adpid':'tpl'}");
		assertTrue(next().contains(",2,{'code':" + TorchAd.NO_AD + ","));
	}

	@Test
	public void renderingBindOfTemplateReportsRenderingAndClose() throws Exception {
		ApiExpressActAdapter express = new ApiExpressActAdapter(activity, 200);
		String ad = getAds("tpl", express).getJSONObject(0).toString();
		AdFlowView view = createView("v1");
		exec("setRenderingListener", "cbR", "v1");
		exec("setDislikeListener", "cbD", "v1");
		exec("renderingBind", "cb", "v1", ad);
		// renderSuccess puts the adapter's view in as the host's first child; the rendering
		// callback is read after the main looper drains and show is called, and its height 200 is
		// the one given to the adapter.
		express.renderSuccess();
		assertEquals(express.getAdView(), view.getChildAt(0));
		shadowOf(Looper.getMainLooper()).idle();
		express.show();
		assertTrue(next().startsWith("__JSBridge__.execCallback(\"cbR\",1,{'code':0,'width':300,'height':200}"));
		assertEquals("\"200\"", exec("measureAdHeight", "300", ad));
		// close is reported as a dislike with an empty reason and leaves the host empty.
		express.close();
		assertTrue(next().startsWith("__JSBridge__.execCallback(\"cbD\",1,{'reason':\"\"}"));
		assertEquals(0, view.getChildCount());
	}

	@Test
	public void renderingBindOfCustomAdsInflatesLayoutsAndReportsDownloads() throws Exception {
		ApiSemiNativeActAdapter video = new ApiSemiNativeActAdapter(13, 2, "V", "D", "Get", "v.png", 1280, 720);
		// The picture ad's button shows its own "Open" label, and its inner height is 43 + 168 +
		// 45 = 256 for a 1280 by 720 image at width 300.
		JSONArray ads = getAds("cus", new ApiSemiNativeActAdapter(10, 1, "P", "D", "Open", "p.png", 1280, 720), video);
		AdFlowView pic = createView("v1");
		exec("renderingBind", "cb", "v1", ads.getJSONObject(0).toString());
		assertEquals("P Open 256", text(pic, "tv_listitem_ad_title") + " " + text(pic, "btn_listitem_creative") + " " + pic.mInnerHeight);

		AdFlowView view = createView("v2");
		exec("setDownloadListener", "cbL", "v2");
		exec("renderingBind", "cb", "v2", ads.getJSONObject(1).toString());
		// First argument 13 inflates the video layout.
		assertNotNull(view.findViewById(RInformation.getInt(activity, "id", "iv_listitem_video")));
		assertEquals("立即下载", text(view, "btn_listitem_creative"));
		// changeDownloadStatus answers cbL with status 1; setAPPStatus(3) from the SDK then
		// reports status 3 and changes the button label.
		exec("changeDownloadStatus", "cb", "v2");
		assertTrue(next().startsWith("__JSBridge__.execCallback(\"cbL\",1,{'status':1}"));
		video.setAPPStatus(3);
		assertTrue(next().contains("{'status':3}"));
		assertEquals("点击安装", text(view, "btn_listitem_creative"));

		// destroyNativeView releases the view's ad, so it can no longer be measured.
		mgr.destroyNativeView(view);
		assertNull(exec("measureAdHeight", "300", ads.getJSONObject(1).toString()));
	}

	@Test
	public void layoutAdaptedCustomAdWrapsItsContent() throws Exception {
		JSONObject ad = getAds("cus", new ApiSemiNativeActAdapter(10, 1, "P", "D", "Open", "p.png", 1280, 720)).getJSONObject(0);
		AdFlowView view = createView("v1");
		// With isLayoutAdapt set, the host is measured at exactly 300 wide and at most 1000 high,
		// and the inflated child must take a positive height.
		view.isLayoutAdapt = true;
		exec("renderingBind", "cb", "v1", ad.toString());
		view.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST));
		assertTrue(view.getChildAt(0).getMeasuredHeight() > 0);
	}

	/** Loads the uuid's reward from a new ad; answers the ad once the module holds it. */
	private TorchRewardVideoAd load(String uuid) throws Exception {
		// The latch opens when the module calls setRewardAdListener on the new ad, so complete and
		// close are only raised once a listener is there to hear them.
		CountDownLatch cached = new CountDownLatch(1);
		TorchRewardVideoAd ad = new TorchRewardVideoAd() {
			@Override
			public void setRewardAdListener(TorchAdRewardListener listener) {
				super.setRewardAdListener(listener);
				cached.countDown();
			}
		};
		TorchAd.addAd(ad);
		// The load event and the attached listener are checked separately; the latch waits up to
		// five seconds.
		exec("load", uuid);
		assertTrue(next().contains("{'evt':'load'"));
		assertTrue(cached.await(5, TimeUnit.SECONDS));
		return ad;
	}

	@Test
	public void rewardedLoadShowAndClose() throws Exception {
		exec("RewardedVideoAd", "u1", "{'adpid':'rw'}", "cbV");
		TorchRewardVideoAd ad = load("u1");
		assertEquals("\"360\"", exec("getProvider", "u1"));
		exec("show", "u1");
		// complete before close marks the video as ended, so close reports isEnded true.
		ad.complete();
		ad.close();
		assertTrue(next().contains("{'evt':'close','args':{'isEnded':true}}"));

		// the next ad starts unrewarded: closed before its end, it is not rewarded
		ad = load("u1");
		exec("show", "u1");
		ad.close();
		assertTrue(next().contains("{'evt':'close','args':{'isEnded':false}}"));

		// destroy forgets the reward: a video closed before its end is not rewarded
		exec("destroy", "u1");
		ad = load("u1");
		exec("show", "u1");
		ad.close();
		assertTrue(next().contains("{'evt':'close','args':{'isEnded':false}}"));
		// The last ad was already closed, so a second show is expected to fail with code -5006.
		exec("show", "u1");
		assertTrue(next().contains("'code':-5006,"));
	}
}
