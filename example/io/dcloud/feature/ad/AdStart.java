/*
 * Drives the ad feature's JS-facing manager as a page would, with no real engine. A proxy IWebview
 * collects every evalJS string, and the pull receiver adds its own lines, into one queue that
 * print() drains. The configuration is served by StoreServer and pulled first. The GDT inventory
 * of each adpid in that configuration is then filled, and an AdFlowMgr runs the comma-separated
 * actions in order. getAds keeps the first ad's provider and __id, which the bind and
 * measureAdHeight actions pass back, so getAds must run before them.
 */
package io.dcloud.feature.ad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.comm.Inventory;

import io.dcloud.common.DHInterface.AbsMgr;
import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.IMgr;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.adapter.util.AndroidResources;
import io.dcloud.feature.ad.dcloud.ADHandler;
import io.dcloud.feature.ad.dcloud.IADReceiver;
import io.dcloud.streamapp.server.StoreServer;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the engine's JS bridge for the ad feature: serves an ad configuration (-Dconfig=file, or a
 * built-in one) from the stubs' StoreServer, fills the GDT stand-in's inventory of every slot
 * with -Dads ads of pattern -Dpattern, runs the -Dactions on adpid -Dadpid and prints each JS callback.
 */
@RunWith(RobolectricTestRunner.class)
public class AdStart {
	/**
	 * Written with single quotes and turned into JSON by swapping them for double quotes. It holds
	 * three adpids on GDT: a template feed, a custom ad and a reward slot.
	 */
	private static final String CONFIG = "{'data':{'uniad':{'appkeys':{'gdt':'1110'},'adpids':{"
			+ "'feed':{'gdt':'posFeed','_psp_':'gdt','_type_':'template'},'custom':{'gdt':'posCustom','_psp_':'gdt','_type_':'custom'},"
			+ "'reward':{'gdt':'posReward','_psp_':'gdt'}}}}}";
	/**
	 * A thread-safe queue, so callbacks added off the main thread can be polled here.
	 */
	private final BlockingQueue<String> callbacks = new LinkedBlockingQueue<>();
	/**
	 * The first ad filled for the -Dadpid slot; the bind actions finish rendering its served view
	 * and expose it.
	 */
	private Inventory.Ad firstAd;
	/**
	 * The first ad of the "reward" slot; the close action plays its served RewardVideoAD to the
	 * end and closes it.
	 */
	private Inventory.Ad rewardAd;

	@Test
	public void start() throws Exception {
		String config = System.getProperty("config") == null ? CONFIG.replace('\'', '"') : new String(Files.readAllBytes(Paths.get(System.getProperty("config"))), "UTF-8");
		String adpid = System.getProperty("adpid", "feed");
		String actions = System.getProperty("actions", "getAds,renderingBind,measureAdHeight,RewardedVideoAd,load,show,close,getProviders");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		StoreServer server = new StoreServer(0);
		server.adConfig = config;
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData.putString("DCLOUD_AD_SERVER", server.getBaseUrl());
		AndroidResources.initAndroidResources(activity);
		// Every IApp method on this proxy returns the string "H5Start", whatever is asked.
		IApp app = (IApp) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{IApp.class}, (p, m, a) -> "H5Start");
		IWebview webview = (IWebview) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{IWebview.class}, (p, m, a) -> {
			if (m.getName().equals("evalJS")) {
				callbacks.add((String) a[0]);
				return null;
			}
			// Apart from evalJS, obtainApp returns the app proxy, getScale returns 1f and every
			// other method returns the activity.
			return m.getName().equals("obtainApp") ? app : m.getName().equals("getScale") ? (Object) 1f : activity;
		});

		// The app pulls its ad configuration at start; each slot gets its ads.
		ADHandler.pull(activity, "H5Start", false, new IADReceiver() {
			public void onReceiver(JSONObject response) {
				callbacks.add("config pulled: " + response);
			}

			public void onError(String error, String msg) {
				callbacks.add("config pull failed: " + error + " " + msg);
			}
		});
		// Waits for the pull's result before the inventory is filled.
		print(true);
		// Fills each adpid's GDT slot from the same configuration that was served.
		fillInventory(new JSONObject(config).getJSONObject("data").getJSONObject("uniad").getJSONObject("adpids"));

		Map<String, String> modules = new HashMap<>();
		modules.put("gdt", "io.dcloud.feature.ad.gdt.ADGdtModule");
		modules.put("csj", "io.dcloud.feature.ad.csj.ADCsjModule");
		modules.put("360", "io.dcloud.feature.ad.juhe360.AD360Module");
		// Every processEvent call returns the provider-to-module class map, whatever the type and
		// event.
		AdFlowMgr mgr = new AdFlowMgr(new AbsMgr() {
			public Object processEvent(IMgr.MgrType type, int event, Object arg) {
				return modules;
			}
		}, "ad");
		JSONObject ad = null;
		for (String action : actions.split(",")) {
			System.out.println("> " + action);
			String ret = null;
			switch (action) {
				case "getAds":
					// The count comes from -Dads, 2 by default; the argument is JSON written with
					// single quotes.
					mgr.execute(webview, "getAds", new String[]{"cbAds", "{'adpid':'" + adpid + "','count':" + Integer.getInteger("ads", 2) + "}"});
					String answer = print(true);
					// Parses only an answer that holds a non-empty ads array: it reads the text
					// between the first '{' and the last '}' and keeps the first ad's provider and
					// __id as ad.
					if (answer != null && answer.contains("\"ads\":[{")) {
						JSONObject first = new JSONObject(answer.substring(answer.indexOf('{'), answer.lastIndexOf('}') + 1)).getJSONArray("ads").getJSONObject(0);
						ad = new JSONObject().put("provider", first.get("provider")).put("__id", first.get("__id"));
					}
					break;
				case "renderingBind":
				case "bind":
					// The page's view, placed by the engine; a template ad is rendered and seen.
					mgr.execute(webview, "createAdView", new String[]{"ad1", "view1", "{'width':'300px'}", "UniAdView"});
					AdFlowView view = (AdFlowView) mgr.doForFeature("getNativeView", "view1");
					activity.setContentView(view);
					mgr.execute(webview, "setRenderingListener", new String[]{"cbRendering", "view1"});
					// The action name itself is the method called, so renderingBind and bind share
					// this path; String.valueOf turns a missing ad into "null".
					mgr.execute(webview, action, new String[]{"", "view1", String.valueOf(ad)});
					// Only a template ad is served as a NativeExpressADView; it is told its render
					// succeeded and then exposed.
					if (firstAd.served instanceof NativeExpressADView) {
						((NativeExpressADView) firstAd.served).finishRender(true);
						((NativeExpressADView) firstAd.served).expose();
					}
					// Runs main-thread work posted within the next 200 ms of looper time, so the
					// view's children reflect the bind.
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
					System.out.println("view children: " + view.getChildCount() + (view.getChildCount() > 0 ? " " + view.getChildAt(0).getClass().getSimpleName() : ""));
					break;
				case "measureAdHeight":
					// measureAdHeight hands its answer back directly; it is printed below rather
					// than arriving as a callback.
					ret = mgr.execute(webview, "measureAdHeight", new String[]{"300", String.valueOf(ad)});
					break;
				case "RewardedVideoAd":
					// Creates the reward ad under id "reward1" for adpid "reward"; the later load,
					// show and default actions refer to that id.
					mgr.execute(webview, "RewardedVideoAd", new String[]{"reward1", "{'adpid':'reward'}", "cbReward"});
					break;
				case "load":
					mgr.execute(webview, "load", new String[]{"reward1"});
					print(true);
					break;
				case "close":
					// The stand-in's video plays to its end and is closed.
					RewardVideoAD reward = (RewardVideoAD) rewardAd.served;
					reward.complete();
					reward.close();
					break;
				default:
					// The remaining actions take one argument: "cbProviders" for getProviders,
					// otherwise the reward ad's id.
					ret = mgr.execute(webview, action, new String[]{action.startsWith("getProviders") ? "cbProviders" : "reward1"});
			}
			if (ret != null) {
				System.out.println("returned: " + ret);
			}
			// Prints whatever callbacks are already queued, without waiting.
			print(false);
		}
		server.stop();
	}

	private void fillInventory(JSONObject adpids) {
		for (Iterator<String> keys = adpids.keys(); keys.hasNext(); ) {
			String key = keys.next();
			// optString gives an empty slot id when an adpid has no "gdt" entry.
			String posId = adpids.optJSONObject(key).optString("gdt");
			// -Dads ads per slot, named after the adpid, such as "feed1" and "feed2" for feed with
			// the default 2, all in pattern -Dpattern (default 1).
			Inventory.Ad[] ads = new Inventory.Ad[Integer.getInteger("ads", 2)];
			for (int i = 0; i < ads.length; i++) {
				ads[i] = new Inventory.Ad(key + (i + 1), Integer.getInteger("pattern", 1));
			}
			Inventory.fill(posId, ads);
			if (key.equals(System.getProperty("adpid", "feed")) && ads.length > 0) {
				firstAd = ads[0];
			} else if (key.equals("reward") && ads.length > 0) {
				rewardAd = ads[0];
			}
		}
	}

	/** Prints the callbacks the page got; wait: up to 10 s for the first, running the main looper meanwhile. */
	private String print(boolean wait) throws InterruptedException {
		// Takes anything already queued first. With wait set, up to 500 rounds run the main looper
		// and poll for 20 ms, about 10 s in all, until a callback appears.
		String js = callbacks.poll();
		for (int i = 0; wait && js == null && i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			js = callbacks.poll(20, TimeUnit.MILLISECONDS);
		}
		// The first callback is returned so getAds can parse it; all of them are printed.
		String first = js;
		while (js != null) {
			System.out.println("JS callback: " + js);
			js = callbacks.poll();
		}
		return first;
	}
}
