/*
 * Drives Torch's GDT plug-in end to end inside a Robolectric activity. It creates the plug-in's
 * config class by name, then runs three scenarios in a fixed order: express, native media and
 * semi-native. Each scenario fills GDT ads into Inventory, wraps them in a Torch adapter and
 * triggers their events by hand. Every listener built by listener() appends to the shared heard
 * list. print() dumps that list together with TorchEventReporter.reports and then clears both, so
 * each printed step shows only what happened since the previous one. nativeMedia destroys its host
 * activity and builds a new one, which semiNative then uses.
 */
package com.ak.torch.plgdtsdk;

import android.app.Activity;
import android.graphics.Point;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ak.torch.base.bean.AdInfo;
import com.ak.torch.base.bean.TorchAdBean;
import com.ak.torch.base.config.SdkConfigBase;
import com.ak.torch.base.context.AdContextHolder;
import com.ak.torch.base.listener.TorchExpressInteractionListener;
import com.ak.torch.common.presenter.TorchDownloadListener;
import com.ak.torch.common.presenter.TorchEventListener;
import com.ak.torch.common.presenter.TorchVideoListener;
import com.ak.torch.core.loader.TorchVideoOption;
import com.ak.torch.core.report.TorchEventReporter;
import com.ak.torch.core.view.TorchNativeMediaView;
import com.ak.torch.core.view.TorchNativeRootView;
import com.ak.torch.plgdtsdk.adapter.act.GDTExpressActAdapter;
import com.ak.torch.plgdtsdk.adapter.act.GdtSdkNativeAdapterImpl;
import com.ak.torch.plgdtsdk.adapter.act.GdtSdkSemiNativeActAdapter;
import com.ak.torch.shell.TorchAd;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.Inventory;
import com.qq.e.comm.util.AdError;

import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays Torch with its GDT plug-in: reads the plug-in's config, wraps stand-in GDT ads in the
 * express, native media and semi-native adapters, drives their events and prints what Torch's
 * listeners and reporter receive.
 */
@RunWith(RobolectricTestRunner.class)
public class TorchGdtStart {
	/**
	 * GDT express callback names, ordered so that each name's index is the interaction code passed
	 * to executeInteraction. The empty string at index 0 makes the real events run 1 to 5:
	 * onADExposure sits at index 3 and onADClosed at index 5.
	 */
	private static final List<String> EXPRESS_EVENTS = Arrays.asList("", "onRenderSuccess", "onRenderFail", "onADExposure", "onADClicked", "onADClosed");
	/**
	 * Calls recorded by every proxy listener; print() empties it after each step.
	 */
	private final List<String> heard = new ArrayList<>();
	/**
	 * One adapter per express view delivered to onADLoaded; the relay searches it to send later
	 * events to the adapter that wraps the affected view.
	 */
	private final List<GDTExpressActAdapter> expressAds = new ArrayList<>();
	/**
	 * Kept so nativeMedia can pause, resume and destroy the activity and see what happens to
	 * playing video.
	 */
	private ActivityController<Activity> host;
	private Activity activity;
	/**
	 * Shared by all adapters built here; its context carries the ad source space id "posGdt".
	 */
	private AdInfo adInfo;

	@Test
	public void start() throws Exception {
		// setup() takes the activity through create, start and resume, so views can be attached to
		// its content right away.
		host = Robolectric.buildActivity(Activity.class).setup();
		activity = host.get();
		TorchAd.initSdk(activity, "appKey", false, false);
		AdContextHolder.AdContext context = new AdContextHolder.AdContext();
		context.adSourceSpaceId = "posGdt";
		adInfo = new AdInfo("key", "torchSpace", context);

		// 1. Torch loads the plug-in's config by name.
		SdkConfigBase config = (SdkConfigBase) Class.forName("com.ak.torch.plgdtsdk.GdtSdkConfig").getDeclaredConstructor().newInstance();
		// Prints the loaded config's answers, with the module type shown in hex.
		System.out.println("module type 0x" + Integer.toHexString(config.getModuleType()) + ", version " + config.onModuleVersion());
		express();
		nativeMedia();
		semiNative();
	}

	/** A recording app listener of the type. */
	@SuppressWarnings("unchecked")
	private <T> T listener(Class<T> type) {
		// Records each call as the method name followed by its Integer or String arguments, so a
		// call with (2, "x", someView) becomes "name 2 x"; other argument types are dropped. The
		// handler returns null, so the listener itself reacts to nothing.
		return (T) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{type}, (p, m, a) -> {
			StringBuilder call = new StringBuilder(m.getName());
			for (Object arg : a) {
				if (arg instanceof Integer || arg instanceof String) call.append(' ').append(arg);
			}
			heard.add(call.toString());
			return null;
		});
	}

	private void print(String step) {
		// Prints and then empties both the listener calls and the static reporter list, so the
		// next step starts from zero.
		System.out.println(step + "\n  listener: " + heard + "\n  reporter: " + TorchEventReporter.reports);
		heard.clear();
		TorchEventReporter.reports.clear();
	}

	@SuppressWarnings("unchecked")
	private void express() {
		// 2. Torch's GDT listener wraps each loaded view and hands GDT's events on as interactions 1..5.
		NativeExpressAD.NativeExpressADListener relay = (NativeExpressAD.NativeExpressADListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[]{NativeExpressAD.NativeExpressADListener.class}, (p, m, a) -> {
					// onADLoaded receives the list of loaded views; every other named event
					// receives the affected view as its first argument.
					if (m.getName().equals("onADLoaded")) {
						for (NativeExpressADView v : (List<NativeExpressADView>) a[0]) {
							GDTExpressActAdapter ad = new GDTExpressActAdapter(adInfo, v, new WeakReference<>(activity));
							ad.setAdInteractionListener(listener(TorchExpressInteractionListener.class));
							expressAds.add(ad);
						}
					} else if (EXPRESS_EVENTS.contains(m.getName())) {
						for (GDTExpressActAdapter ad : expressAds) {
							// Views are matched by identity, so an event reaches only the adapter
							// built around that exact view object. For example, the second view's
							// render failure reaches only the second adapter.
							if (ad.getGdtAdView() == a[0]) ad.executeInteraction(EXPRESS_EVENTS.indexOf(m.getName()));
						}
					}
					return null;
				});
		// Two ads go into the express slot; only the first gets an eCPM, which is printed below
		// through getZjs.
		Inventory.Ad first = new Inventory.Ad("express one", 1), second = new Inventory.Ad("express two", 1);
		first.ecpm = 120;
		Inventory.fill("posExpress", first, second);
		// The loader is asked for two ads from "posExpress", matching the two filled.
		// expressAds.get(0) below needs onADLoaded to have run during this call, otherwise it
		// throws IndexOutOfBoundsException.
		new NativeExpressAD(activity, new ADSize(-1, -2), "appId", "posExpress", relay).loadAD(2);
		GDTExpressActAdapter ad = expressAds.get(0);
		System.out.println("express ads: " + expressAds.size() + ", first eCPM " + ad.getZjs() + ", space " + ad.getAdSourceSpaceId() + "/" + ad.getTorchAdSpaceId());
		// render() comes before finishRender, so the adapter already exists when GDT reports
		// success through onRenderSuccess (interaction 1).
		ad.render();
		((NativeExpressADView) first.served).finishRender(true);
		print("express rendered, ad view " + ad.getAdView().getClass().getSimpleName());
		((NativeExpressADView) first.served).expose();
		((NativeExpressADView) first.served).performClick();
		((NativeExpressADView) first.served).close();
		// The print that follows covers both the close event and the adapter's teardown.
		ad.destroy();
		print("express shown, clicked, closed");
		((NativeExpressADView) second.served).finishRender(false);
		print("second express render failed");
	}

	private GdtSdkNativeAdapterImpl media(Inventory.Ad gdtAd) {
		// Every native media adapter shares the same ad context and a bean built from adInfo.
		return new GdtSdkNativeAdapterImpl(adInfo.getAdContext(), TorchAdBean.from(adInfo), gdtAd, 0);
	}

	private void nativeMedia() {
		// 3. A native media ad: exposure, clicks, status, show mode, then its video view.
		Inventory.Ad gdtAd = new Inventory.Ad("media", 2);
		// Marks the ad as an app ad with status 4, which getAPPStatus reports in the next print.
		gdtAd.appAd = true;
		gdtAd.appStatus = 4;
		GdtSdkNativeAdapterImpl ad = media(gdtAd);
		System.out.println("native media: app status " + ad.getAPPStatus() + ", show mode " + ad.getShowMode() + ", video " + ad.hasVideo());
		ViewGroup content = activity.findViewById(android.R.id.content);
		TextView adView = new TextView(activity);
		// The app's own click listener on the ad view, recorded so the print shows whether it
		// still runs once the adapter handles clicks.
		adView.setOnClickListener(v -> heard.add("app's click listener"));
		content.addView(adView);
		// The exposure is reported before the two clicks; the print then shows how many exposures
		// and clicks reached GDT.
		ad.onAdShowed(adView, false, 0);
		ad.onAdClick(activity, adView, 0, null, new Point(), new Point());
		ad.onAdClick(activity, adView, 0, null, new Point(), new Point());
		print("native media shown, clicked twice; GDT got " + gdtAd.exposures + " exposure, " + gdtAd.clicks + " click");

		// Torch holds the video view in a frame of its own; the view is released when that leaves the page.
		FrameLayout frame = new FrameLayout(activity);
		// The video view is placed in a frame owned here, so removing that frame later detaches
		// the view.
		frame.addView(ad.getVideoView(activity, true, true));
		content.addView(frame);
		System.out.println("video attached, playing " + gdtAd.playing);
		// Pausing, resuming and then detaching show, through gdtAd.playing, how the video follows
		// the activity's lifecycle.
		host.pause();
		System.out.println("host paused, playing " + gdtAd.playing);
		host.resume();
		System.out.println("host resumed, playing " + gdtAd.playing);
		content.removeView(frame);
		System.out.println("video detached, playing " + gdtAd.playing);

		Inventory.Ad closed = new Inventory.Ad("closed media", 2);
		GdtSdkNativeAdapterImpl closedAd = media(closed);
		content.addView(closedAd.getVideoView(activity, true, true));
		// Closes the second ad while its video view is still in the page. The print then calls
		// getVideoView again and checks whether that view still has a parent.
		closedAd.onAdClosed(0);
		print("second video closed, playing " + closed.playing + ", in the page " + (closedAd.getVideoView(activity, true, true).getParent() != null));

		Inventory.Ad hosted = new Inventory.Ad("hosted media", 2);
		GdtSdkNativeAdapterImpl hostedAd = media(hosted);
		content.addView(hostedAd.getVideoView(activity, true, true));
		System.out.println("third video attached, playing " + hosted.playing);
		// Pause, stop and destroy take the host to its end while the third video is still
		// attached.
		host.pause().stop().destroy();
		System.out.println("host destroyed, playing " + hosted.playing);
		// A fresh host replaces the destroyed one, because semiNative builds its views on the
		// activity field.
		host = Robolectric.buildActivity(Activity.class).setup();
		activity = host.get();
	}

	private void semiNative() {
		// 4. A semi-native ad loaded from GDT's unified loader.
		Inventory.Ad gdtAd = new Inventory.Ad("semi video", 2);
		gdtAd.appAd = true;
		// eCPM and image data are set on the inventory ad before filling, so the adapter's getters
		// have values to print.
		gdtAd.ecpm = 90;
		gdtAd.imgUrl = "http://127.0.0.1/img.png";
		gdtAd.imgList = Arrays.asList(gdtAd.imgUrl);
		Inventory.fill("posSemi", gdtAd);
		List<NativeUnifiedADData> loaded = new ArrayList<>();
		// The listener copies the loaded ads into a local list; loaded.get(0) below needs
		// onADLoaded to have run before loadData returns.
		new NativeUnifiedAD(activity, "appId", "posSemi", new NativeADUnifiedListener() {
			public void onADLoaded(List<NativeUnifiedADData> ads) {
				loaded.addAll(ads);
			}

			public void onNoAD(AdError error) {
				System.out.println("no ad: " + error.getErrorCode());
			}
		}).loadData(1);
		GdtSdkSemiNativeActAdapter ad = new GdtSdkSemiNativeActAdapter(adInfo, new WeakReference<>(activity), loaded.get(0),
				new TorchVideoOption.Builder().setAutoPlay(true).build());
		System.out.println("semi-native: bean " + (ad.getTk() != null) + ", title " + ad.getTitle() + ", description " + ad.getDescription()
				+ ", button " + ad.getButtonText() + ", show mode " + ad.getShowMode() + ", image " + ad.getContentImg() + " "
				+ ad.getImageWidth() + "x" + ad.getImageHeight() + ", images " + ad.getImageList() + ", action " + ad.getActionType()
				+ ", source " + ad.getAdSourceId() + " " + ad.getAdSourceName() + " " + ad.getAdSourceIcon() + ", eCPM " + ad.getZjs()
				+ ", app status " + ad.getAPPStatus());
		// Three recording listeners, so event, video and download callbacks all land in heard.
		ad.setEventListener(listener(TorchEventListener.class));
		ad.setVideoListener(listener(TorchVideoListener.class));
		ad.setDownloadListener(listener(TorchDownloadListener.class));

		TorchNativeRootView root = new TorchNativeRootView(activity);
		TextView title = new TextView(activity), button = new TextView(activity);
		root.addView(title);
		root.addView(button);
		TorchNativeMediaView mediaRoot = new TorchNativeMediaView(activity, null);
		root.addView(mediaRoot);
		// The root and the title form the first view list and the button the second.
		ad.bindAdToView(root, new ArrayList<>(Arrays.asList(root, title)), new ArrayList<>(Arrays.asList(button)));
		ad.bindMediaView(mediaRoot);
		StringBuilder children = new StringBuilder();
		// Lists the root's children after binding, which shows any views the adapter added besides
		// title, button and media view.
		for (int i = 0; i < root.getChildCount(); i++) children.append(' ').append(root.getChildAt(i).getClass().getSimpleName());
		System.out.println("bound, root view holds" + children + "; media view holds " + mediaRoot.getChildAt(0).getClass().getSimpleName());

		ad.onAdShow(root);
		gdtAd.expose();
		// Clicks the root's last child, which after binding is the view the adapter appended last.
		root.getChildAt(root.getChildCount() - 1).performClick();
		button.performClick();
		print("semi-native shown, exposed, stub view and button clicked");
		// complete() plays the video to its end, so the print shows the video listener's calls.
		gdtAd.complete();
		print("semi-native video played");
		// Five status changes, each a status code with a progress value, in the order the step's
		// label names them.
		gdtAd.changeStatus(4, 0);
		gdtAd.changeStatus(4, 60);
		gdtAd.changeStatus(32, 60);
		gdtAd.changeStatus(8, 100);
		gdtAd.changeStatus(16, 0);
		print("semi-native download 0%, 60%, paused, done, failed");
		// Closing comes last, so the final print holds only what the close produces.
		ad.onAdClosed();
		print("semi-native closed");
	}
}
