/*
 * Loads a native splash ad through the ad SDK and feeds it into an AdCsjSplashView, closing the
 * splash when loading fails, times out or the ad ends. pullAds reads the app key and slot ids into
 * static fields and initialises the SDK once. getNativeSplashAd then arms a 3000 ms fallback
 * message and requests the ad; whichever comes first, a listener callback or that message, clears
 * pending messages. Handler and view point at each other: getAdSplashView creates or reuses
 * mSplashView, and the view calls onCloseSplash to drop it. commitData sends events on a thread
 * pool.
 */
package io.dcloud.feature.ad.csj;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;

import io.dcloud.common.DHInterface.ICallBack;
import io.dcloud.common.adapter.util.AndroidResources;
import io.dcloud.common.adapter.util.Logger;
import io.dcloud.common.adapter.util.PlatformUtil;
import io.dcloud.common.adapter.util.SP;
import io.dcloud.common.util.IOUtil;
import io.dcloud.common.util.LoadAppUtils;
import io.dcloud.common.util.PdrUtil;
import io.dcloud.common.util.TestUtil;
import io.dcloud.common.util.ThreadPool;
import io.dcloud.feature.ad.AdSplashUtil;
import io.dcloud.feature.ad.dcloud.ADBaseHandler;
import io.dcloud.feature.ad.dcloud.ADHandler;

import java.io.File;
import java.io.InputStream;

public class AdCsjHandler extends ADBaseHandler {
	private static final int AD_TIME_OUT = 3000;
	private static final String TAG = "AdCsjHandler";
	/**
	 * Static, so all handler instances share it and the SDK is initialised only once.
	 */
	public static boolean mInit;
	private Context mContext;
	/**
	 * Set by every load outcome; the fallback message closes the splash only while this is still
	 * false.
	 */
	private boolean mHasLoaded;
	public String mOriginalAppid;
	private AdCsjSplashView mSplashView;
	private TTSplashAd mTTSplashAd;
	private TTAdNative mTTAdNative;
	public static String AD_APP_KEY = "";
	public static String AD_SPLASH_ID = "";
	private static String adpid = "";
	/**
	 * Start time of the current load in milliseconds; the splash view compares it with the clock
	 * to decide whether it has waited long enough.
	 */
	public long mPullBeginTime = 0;
	private boolean mIsLoadFailed = false;

	@Override
	public void onCreate(Context context) {
		AD_TAD = "csj";
		// With an empty app key, initialisation is skipped and mInit stays false, so a later call
		// can still initialise once the key is set.
		if (!mInit && !TextUtils.isEmpty(AD_APP_KEY)) {
			TTAdSdk.init(context, buildConfig(context));
			mInit = true;
		}
	}

	@Override
	public void onBack() {

	}

	@Override
	public boolean onSplashClose(View splash) {
		boolean close = false;
		// Only the native splash view is closed here; false tells the caller this handler did
		// nothing.
		if (splash instanceof AdCsjSplashView) {
			AdCsjSplashView csjSplashView = (AdCsjSplashView) splash;
			csjSplashView.onWillCloseSplash();
			close = true;
		}
		return close;
	}

	@Override
	public View onCreateSplash(Context context,String appid, ICallBack callBack) {
		// The context must be an Activity, or the cast throws.
		return getAdSplashView((Activity) context, appid, callBack);
	}

	@Override
	public void pullAds(Context context) {
		super.pullAds(context);
		// The keys are re-read on every pull, so onCreate below initialises the SDK with the
		// latest configuration.
		AD_APP_KEY = AdSplashUtil.getAppKey("UNIAD_CSJ_APPID", AD_TAD);
		AD_SPLASH_ID = AdSplashUtil.getSplashAdpId(null, AD_TAD, "UNIAD_CSJ_SPLASH");
		adpid = AdSplashUtil.getSplashAdpId(null, "_adpid_", "UNIAD_SPLASH_ADPID");
		onCreate(context);
		getNativeSplashAd(context);
	}

	public void getNativeSplashAd(Context context) {
		mContext = context;
		// Both ids are required; if either is missing, execFail runs without arming the fallback
		// or touching the SDK.
		if (TextUtils.isEmpty(AD_SPLASH_ID) || TextUtils.isEmpty(AD_APP_KEY)) {
			execFail();
			return;
		}
		mPullBeginTime = System.currentTimeMillis();
		if(!mInit){
			onCreate(context);
		}
		mTTAdNative = TTAdSdk.getAdManager().createAdNative(context);
		// If no listener callback arrives within 3000 ms, the message closes the splash; the same
		// value is also passed to the SDK as its load timeout.
		mHandler.sendEmptyMessageDelayed(MSG_GO_MAIN, AD_TIME_OUT);
		loadSplashAd();
	}

	/**
	 * 全局配置，一般在应用启动时，在主线程中初始化，只需要做一次即可
	 */
	public static TTAdConfig buildConfig(Context context) {
		// Any non-empty meta value turns on SDK debug logging.
		boolean openDebugLog = !TextUtils.isEmpty(AndroidResources.getMetaValue("UNIAD_CSJ_DEBUG"));
		return new TTAdConfig.Builder()
				.appId(AD_APP_KEY)
				.useTextureView(false) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
				.appName(LoadAppUtils.getAppName(context))
				.titleBarTheme(1)
				.allowShowNotify(false) //是否允许sdk展示通知栏提示,若设置为false则会导致通知栏不显示下载进度
				.allowShowPageWhenScreenLock(false) //是否在锁屏场景支持展示广告落地页
				.debug(openDebugLog) //由 UNIAD_CSJ_DEBUG 元数据控制是否输出调试日志
				.directDownloadNetworkType() //允许直接下载的网络状态集合,下载的场景将会做限制
				.supportMultiProcess(false)// 是否支持多进程
				.build();
	}

	private void loadSplashAd() {
		AdSlot adSlot = new AdSlot.Builder()
				.setCodeId(AD_SPLASH_ID)
				.setSupportDeepLink(true)
				.setImageAcceptedSize(1080, 1920)
				.build();
		mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
			/**
			 * @param code 错误码
			 * @param msg 错误信息
			 */
			@Override
			public void onError(int code, String msg) {
				Logger.d(TAG, msg);
				// Both flags are set so the fallback message cannot close the splash a second
				// time; execFail runs before the view closes.
				mIsLoadFailed = true;
				mHasLoaded = true;
				execFail();
				closeImmediately();
			}

			/**
			 * 超时处理
			 */
			@Override
			public void onTimeout() {
				mIsLoadFailed = true;
				mHasLoaded = true;
				execFail();
				closeImmediately();
			}

			@Override
			public void onSplashAdLoad(TTSplashAd ad) {
				mHasLoaded = true;
				execSuccess();
				// Cancels the fallback as soon as any result arrives, even a null ad.
				mHandler.removeCallbacksAndMessages(null);
				if (ad == null) {
					return;
				}
				mTTSplashAd = ad;
				//获取SplashView
				final View splashView = mTTSplashAd.getSplashView();
				if (splashView != null) {
					// If no view exists yet, the ad stays in mTTSplashAd and is passed in when
					// getAdSplashView constructs the view.
					if (mSplashView != null) {
						mSplashView.updateAd(ad);
					}
				} else {
					// A loaded ad without a view counts as a failure, although execSuccess has
					// already run.
					mIsLoadFailed = true;
					closeImmediately();
				}
				//设置SplashView的交互监听器
				ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
					@Override
					public void onAdClicked(View view, int type) {
						Logger.d(TAG, "onAdClicked");
						commitData(41);
						if (mSplashView != null) {
							// Once the app has signalled it can close, a click closes at once;
							// before that, the view is flagged so the later onWillCloseSplash
							// closes it immediately.
							if (mSplashView.isSplashClose()) {
								closeImmediately();
							} else {
								mSplashView.setAdCloseImmediately(true);
							}
						}
					}

					@Override
					public void onAdShow(View view, int type) {
						Logger.d(TAG, "onAdShow");
					}

					@Override
					public void onAdSkip() {
						Logger.d(TAG, "onAdSkip");
						closeImmediately();
					}

					@Override
					public void onAdTimeOver() {
						Logger.d(TAG, "onAdTimeOver");
						closeImmediately();
					}
				});
				// The download listener is attached only for interaction type 4 and only records
				// whether progress was seen.
				if (ad.getInteractionType() == 4) {
					ad.setDownloadListener(new TTAppDownloadListener() {
						boolean hasShow = false;

						@Override
						public void onIdle() {
						}

						@Override
						public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
							if (!hasShow) {
								hasShow = true;
							}
						}

						@Override
						public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
						}

						@Override
						public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
						}

						@Override
						public void onInstalled(String fileName, String appName) {

						}

						@Override
						public void onDownloadFinished(long totalBytes, String fileName, String appName) {

						}
					});
				}
			}
		}, AD_TIME_OUT);
	}

	private static final int MSG_GO_MAIN = 1;
	/**
	 * Handles the load fallback; MSG_GO_MAIN is the only message sent.
	 */
	private final WeakHandler mHandler = new WeakHandler(new WeakHandler.IHandler() {
		@Override
		public void handleMsg(Message msg) {
			switch (msg.what) {
				case MSG_GO_MAIN: {
					if (!mHasLoaded) {
						//如果到了这个阶段广告还是没显示，那么直接关闭
						closeImmediately();
					}
					break;
				}
			}
		}
	});

	private void closeOnAdShow() {
		mSplashView.closeAdImmediately();
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Closing the view runs its onFinishShow, which calls onCloseSplash and clears mSplashView;
	 * removing messages stops the fallback from firing later.
	 */
	private void closeImmediately() {
		if (mSplashView != null) {
			mSplashView.closeAdImmediately();
		}
		mHandler.removeCallbacksAndMessages(null);
	}

	private void showToast(String msg) {
	}

	public View getAdSplashView(Activity context, String appid, ICallBack callBack) {
		// Falls back to the stored "appid" bundle value; this id goes with the close callback and
		// with every reported event.
		mOriginalAppid = TextUtils.isEmpty(appid) ? get("appid") : appid;
		// One view lives between closes; a repeat call only swaps the callback and returns the
		// same view.
		if (mSplashView == null) {
			mSplashView = new AdCsjSplashView(context, this, callBack, mTTSplashAd);
		} else {
			mSplashView.setmCallBack(callBack);
		}
		View result = mSplashView;
		// Event 40 is sent only while the view is unattached, so returning a view that is already
		// shown sends nothing.
		if (result != null && result.getParent() == null) {
			commitData(40);
		}
		return result;
	}

	public void onCloseSplash() {
		mSplashView = null;
		mTTAdNative = null;
	}

	String get(String key) {
		// Values come from the shared bundle under ADHandler.AdTag, the store that holds "bg",
		// "img", "adid" and "appid".
		return SP.getBundleData(ADHandler.AdTag, key);
	}

	public int getBgColor() {
		String bg = get("bg");
		int color = PdrUtil.stringToColor(bg);
		// A result of -1 falls back to white.
		if (color == -1) {
			return Color.WHITE;
		}
		return color;
	}

	public Drawable getIcon() {
		Drawable icon = null;
		String path = get("img");
		Bitmap bmp = null;
		if (!TextUtils.isEmpty(path)) {
			// Non-root paths are opened as a platform stream; device-root paths are decoded only
			// if the file exists. The result is null when the path is empty or decoding yields
			// nothing.
			if (!PdrUtil.isDeviceRootDir(path)) {
				InputStream in = PlatformUtil.getInputStream(path, 0);
				bmp = BitmapFactory.decodeStream(in);
				IOUtil.close(in);
			} else {
				File f = new File(path);
				if (f.exists()) {
					bmp = BitmapFactory.decodeFile(path);
				}
			}
		}
		if (bmp != null) {
			icon = new BitmapDrawable(bmp);
		}
		return icon;
	}

	public void commitData(final int type) {
		// The bundle read and the send both run on the pool thread, so "adid" is read when the
		// task runs, not when it is queued.
		ThreadPool.self().addThreadTask(new Runnable() {
			@Override
			public void run() {
				String adid = get("adid");
				TestUtil.PointTime.commitTid(mContext, mOriginalAppid, "68", adid, type, AD_APP_KEY, AD_SPLASH_ID, adpid);
			}
		});
	}

	public void setIsLoadFailed(boolean failed) {
		// The view resets this to false when it finishes.
		mIsLoadFailed = failed;
	}

	public boolean isLoadFailed() {
		return mIsLoadFailed;
	}
}
