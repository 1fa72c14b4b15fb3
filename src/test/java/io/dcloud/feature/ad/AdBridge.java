/*
 * Sets up the engine side for AdFlowMgr tests with dynamic proxies. Every IApp method returns
 * "H5A". The webview queues each evalJS script and otherwise answers obtainApp, getScale or the
 * activity. The feature manager answers any event with providers(). Subclasses call exec to reach
 * AdFlowMgr.execute and next to wait for the callback script it writes.
 */
package io.dcloud.feature.ad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import io.dcloud.common.DHInterface.AbsMgr;
import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.IMgr;
import io.dcloud.common.DHInterface.IWebview;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;

/** The engine's part for AdFlowMgr tests: the JS bridge, the page and the feature manager naming the providers. */
public abstract class AdBridge {
	protected final BlockingQueue<String> scripts = new LinkedBlockingQueue<>();
	protected Activity activity;
	protected AdFlowMgr mgr;
	private IWebview webview;

	/** Provider key to module class, as the feature manager answers: the three providers. */
	protected Map<String, String> providers() {
		Map<String, String> modules = new HashMap<>();
		modules.put("gdt", "io.dcloud.feature.ad.gdt.ADGdtModule");
		modules.put("360", "io.dcloud.feature.ad.juhe360.AD360Module");
		modules.put("csj", "io.dcloud.feature.ad.csj.ADCsjModule");
		return modules;
	}

	@Before
	public void setUpBridge() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		IApp app = (IApp) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{IApp.class}, (p, m, a) -> "H5A");
		webview = (IWebview) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{IWebview.class}, (p, m, a) -> {
			if (m.getName().equals("evalJS")) {
				scripts.add((String) a[0]);
				return null;
			}
			// getScale returns a boxed 1f, and obtainApp returns the app proxy.
			return m.getName().equals("obtainApp") ? app : m.getName().equals("getScale") ? (Object) 1f : activity;
		});
		mgr = new AdFlowMgr(new AbsMgr() {
			@Override
			public Object processEvent(IMgr.MgrType type, int event, Object arg) {
				return providers();
			}
		}, "ad");
	}

	protected String exec(String action, String... args) {
		return mgr.execute(webview, action, args);
	}

	/** The next callback; the main looper runs what the SDK or the views posted to it meanwhile. */
	protected String next() throws InterruptedException {
		// Tries 500 rounds of idling plus a 20 ms poll, about ten seconds, before failing.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			String js = scripts.poll(20, TimeUnit.MILLISECONDS);
			if (js != null) {
				return js;
			}
		}
		throw new AssertionError("no callback");
	}

	protected static JSONObject payload(String js) throws Exception {
		// For execCallback("cb1",1,{...}) this keeps the outermost {...}, from the first opening
		// brace to the last closing brace.
		return new JSONObject(js.substring(js.indexOf('{'), js.lastIndexOf('}') + 1));
	}

	protected AdFlowView createView(String uuid) {
		// The arguments are the element id, the uuid, a 300px style and the view type. The native
		// view is then fetched by uuid and made the activity's content.
		exec("createAdView", uuid + "id", uuid, "{'width':'300px'}", "UniAdView");
		AdFlowView view = (AdFlowView) mgr.doForFeature("getNativeView", uuid);
		activity.setContentView(view);
		return view;
	}
}
