/*
 * Checks how the GDT plug-in's express and semi-native adapters turn GDT callbacks into app
 * listener calls and into entries in TorchEventReporter.reports. One kind of proxy listener
 * appends each method name it receives, plus the first argument when that is an Integer, to the
 * shared heard list. Each test then compares the exact order of those calls. setUp builds a fresh
 * activity and AdInfo and clears the static report list. The express test routes loading and
 * events through its own relay proxy, while the semi-native tests fire events on the GDT ad
 * itself.
 */
package com.ak.torch.plgdtsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ak.torch.base.bean.AdInfo;
import com.ak.torch.base.context.AdContextHolder;
import com.ak.torch.base.listener.TorchExpressInteractionListener;
import com.ak.torch.common.presenter.TorchDownloadListener;
import com.ak.torch.common.presenter.TorchEventListener;
import com.ak.torch.core.loader.TorchVideoOption;
import com.ak.torch.core.report.TorchEventReporter;
import com.ak.torch.core.view.GdtStubView;
import com.ak.torch.core.view.TorchNativeRootView;
import com.ak.torch.plgdtsdk.adapter.act.GDTExpressActAdapter;
import com.ak.torch.plgdtsdk.adapter.act.GdtSdkSemiNativeActAdapter;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.Inventory;

import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The GDT plug-in's adapters over stand-in GDT ads, with Torch's part (loader relay, app listeners) played here. */
@RunWith(RobolectricTestRunner.class)
public class GdtPluginTest {
	/**
	 * A name's index is the interaction code passed to executeInteraction. The empty string fills
	 * index 0, so onRenderSuccess maps to 1 and onADClosed to 5. For example, onADExposure gives
	 * indexOf 3.
	 */
	private static final List<String> EXPRESS_EVENTS = Arrays.asList("", "onRenderSuccess", "onRenderFail", "onADExposure", "onADClicked", "onADClosed");
	private final List<String> heard = new ArrayList<>();
	private Activity activity;
	private AdInfo adInfo;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		adInfo = new AdInfo("key", "torchSpace", new AdContextHolder.AdContext());
		// The report list is static, so entries from an earlier test would otherwise still be in
		// it.
		TorchEventReporter.reports.clear();
	}

	/** Records the names (and codes) of the calls an app listener gets. */
	@SuppressWarnings("unchecked")
	private <T> T listener(Class<T> type) {
		return (T) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{type}, (p, m, a) -> {
			// A render failure with code 11020008 is recorded as "onAdRenderFailed 11020008", and
			// a call without an Integer first argument as its bare name. Every listener made here
			// writes to the same list.
			heard.add(m.getName() + (a[0] instanceof Integer ? " " + a[0] : ""));
			return null;
		});
	}

	@Test
	@SuppressWarnings("unchecked")
	public void expressAdRendersIsClickedAndClosed() {
		// Keyed by the NativeExpressADView that GDT passes back with each event, so an event can
		// find the adapter that wraps its view.
		Map<Object, GDTExpressActAdapter> adapters = new HashMap<>();
		// Torch's GDT listener: wraps each loaded view and hands GDT's events on as interactions 1..5.
		NativeExpressAD.NativeExpressADListener relay = (NativeExpressAD.NativeExpressADListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[]{NativeExpressAD.NativeExpressADListener.class}, (p, m, a) -> {
					if (m.getName().equals("onADLoaded")) {
						for (NativeExpressADView v : (List<NativeExpressADView>) a[0]) {
							GDTExpressActAdapter ad = new GDTExpressActAdapter(adInfo, v, new WeakReference<>(activity));
							ad.setAdInteractionListener(listener(TorchExpressInteractionListener.class));
							adapters.put(v, ad);
						}
					} else if (EXPRESS_EVENTS.contains(m.getName())) {
						// a[0] is the view the event concerns, and its index in EXPRESS_EVENTS
						// becomes the interaction code.
						adapters.get(a[0]).executeInteraction(EXPRESS_EVENTS.indexOf(m.getName()));
					}
					return null;
				});
		// Two ads fill slot posE and loadAD(2) asks for both. HashMap order is not fixed, so the
		// loop below tells the ads apart by their titles.
		Inventory.fill("posE", new Inventory.Ad("ok", 1), new Inventory.Ad("bad", 1));
		new NativeExpressAD(activity, new ADSize(-1, -2), "app", "posE", relay).loadAD(2);
		NativeExpressADView ok = null, bad = null;
		for (GDTExpressActAdapter ad : adapters.values()) {
			if (ad.getGdtAdView().getBoundData().getTitle().equals("ok")) ok = ad.getGdtAdView(); else bad = ad.getGdtAdView();
		}

		ok.finishRender(true);
		// A successful render must place the GDT view inside the adapter's own ad view.
		assertSame(adapters.get(ok).getAdView(), ok.getParent());
		ok.expose();
		ok.performClick();
		ok.close();
		bad.finishRender(false);
		// The four events of "ok" are expected first and in order, then the render failure of
		// "bad" with its code.
		assertEquals(Arrays.asList("onAdRenderSuccess", "onAdShow", "onAdClick", "onAdClose", "onAdRenderFailed 11020008"), heard);
		assertEquals(Arrays.asList("renderSuccess 143", "showedOther", "click", "otherClosed", "renderFailed 144"), TorchEventReporter.reports);
	}

	private GdtSdkSemiNativeActAdapter semiNativeAd(Inventory.Ad gdtAd) {
		// Every semi-native test builds its ad here, so each ad is flagged as an app ad before the
		// adapter wraps it with a default video option.
		gdtAd.appAd = true;
		return new GdtSdkSemiNativeActAdapter(adInfo, new WeakReference<>(activity), gdtAd, new TorchVideoOption.Builder().build());
	}

	@Test
	public void semiNativeAdBindsIntoTheRootViewAndIsClicked() {
		Inventory.Ad gdtAd = new Inventory.Ad("semi", 1);
		GdtSdkSemiNativeActAdapter ad = semiNativeAd(gdtAd);
		TorchNativeRootView root = new TorchNativeRootView(activity);
		TextView button = new TextView(activity);
		root.addView(button);

		// The root view itself is clickable: GDT gets a stub view over it instead.
		ad.bindAdToView(root, new ArrayList<>(Arrays.asList(root, button)));
		// The first child of the root must be GDT's container, and the last child the stub view.
		assertTrue(root.getChildAt(0) instanceof NativeAdContainer);
		View stub = root.getChildAt(root.getChildCount() - 1);
		assertTrue(stub instanceof GdtStubView);
		assertFalse(root.hasOnClickListeners());
		// A second bind reuses the container.
		ad.bindAdToView(root, new ArrayList<>(Arrays.asList(button)));
		assertEquals(3, root.getChildCount());

		gdtAd.expose();
		stub.performClick();
		button.performClick();
		// Exposure reports "showedOther", and a click on the stub and a click on the button each
		// report "click".
		assertEquals(Arrays.asList("showedOther", "click", "click"), TorchEventReporter.reports);
		assertEquals("立即下载", ad.getButtonText());
		assertEquals(2, ad.getActionType());
	}

	@Test
	public void gdtShowAndClickReachTorchsEventListener() {
		Inventory.Ad gdtAd = new Inventory.Ad("semi", 1);
		GdtSdkSemiNativeActAdapter ad = semiNativeAd(gdtAd);
		ad.setEventListener(listener(TorchEventListener.class));
		TorchNativeRootView root = new TorchNativeRootView(activity);
		TextView button = new TextView(activity);
		root.addView(button);
		ad.bindAdToView(root, new ArrayList<>(Arrays.asList(button)));
		gdtAd.expose();
		button.performClick();
		// The single button click is expected to reach the event listener twice, as onAdClick and
		// then onAdCreativeClick.
		assertEquals(Arrays.asList("onAdShow", "onAdClick", "onAdCreativeClick"), heard);
	}

	@Test
	public void gdtDownloadStatesReachTheListener() {
		Inventory.Ad gdtAd = new Inventory.Ad("app", 1);
		GdtSdkSemiNativeActAdapter ad = semiNativeAd(gdtAd);
		ad.setDownloadListener(listener(TorchDownloadListener.class));

		// The five status changes are expected to map, in order, to the five listener calls
		// asserted below. Status 4 is heard as start at progress 0 and as progress at 40.
		gdtAd.changeStatus(4, 0);
		gdtAd.changeStatus(4, 40);
		gdtAd.changeStatus(32, 40);
		gdtAd.changeStatus(8, 100);
		gdtAd.changeStatus(16, 0);
		assertEquals(Arrays.asList("onDownloadStart", "onDownloadProgress", "onDownloadPaused", "onDownloadCompleted", "onDownloadFailed"), heard);
		// Five status changes are made but only four report entries are expected, and the failure
		// entry carries an error code.
		assertEquals(Arrays.asList("event 42", "event 44", "event 43", "event 47 error 11090000"), TorchEventReporter.reports);
	}
}
