/*
 * Loads and shows a 360 "Torch" rendered splash ad for the host splash screen. pullAds reads the
 * slot id, ad position id and app key through AdSplashUtil. It then starts the Torch SDK, creates
 * an Ad360SplashView and loads the ad into that view's container. The loader listener reports
 * success or failure to the base handler, and it closes the splash on failure, on close, or on a
 * click after the app is ready. onCreateSplash hands the same view to the host with its callback.
 * The view calls onCloseSplash when it finishes. onCreate must run before pullAds, because it sets
 * AD_TAD, which keys the id lookups.
 */
package io.dcloud.feature.ad.juhe360;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.ak.torch.base.listener.TorchAdViewLoaderListener;
import com.ak.torch.core.ad.TorchNativeSplashAd;
import com.ak.torch.core.loader.splash.TorchNativeSplashAdLoader;
import com.ak.torch.core.loader.splash.TorchRenderSplashAdLoader;
import com.ak.torch.shell.TorchAd;
import com.ak.torch.shell.base.TorchAdSpace;

import io.dcloud.common.DHInterface.ICallBack;
import io.dcloud.common.adapter.util.AndroidResources;
import io.dcloud.common.adapter.util.Logger;
import io.dcloud.common.adapter.util.PlatformUtil;
import io.dcloud.common.adapter.util.SP;
import io.dcloud.common.util.IOUtil;
import io.dcloud.common.util.PdrUtil;
import io.dcloud.common.util.TestUtil;
import io.dcloud.common.util.ThreadPool;
import io.dcloud.feature.ad.AdSplashUtil;
import io.dcloud.feature.ad.dcloud.ADBaseHandler;
import io.dcloud.feature.ad.dcloud.ADHandler;

import java.io.File;
import java.io.InputStream;

/**
 * 360聚合广告
 */
public class Ad360Handler extends ADBaseHandler {

    /**
     * Set true by onCreate and never reset in this class.
     */
    public static boolean isTorchInit = false;

    private Context mContext;
    private TorchNativeSplashAd mSplashAd;
    private Ad360SplashView mSplashView;
    /**
     * Bound to the main looper of the context passed to onCreate.
     */
    Handler mHandler;

    TorchNativeSplashAdLoader mSplashAdLoader;
    TorchRenderSplashAdLoader mTorchRenderSplashAdLoader;
    public String mOriginalAppid;

    /**
     * 开始拉取广告的时间
     */
    public long mPullBeginTime = 0L;

    @Override
    public void onCreate(Context context) {
        // getNativeSplashAd uses this tag as the key for the slot id and app key, so it must be
        // set before any pull.
        AD_TAD = "360";
        mHandler = new Handler(context.getMainLooper());
        isTorchInit = true;
    }

    @Override
    public void onBack() {

    }

    @Override
    public boolean onSplashClose(View adSplashView) {
        // Only the 360 view is handled here; for any other view this returns false.
        if (adSplashView instanceof Ad360SplashView) {
            ((Ad360SplashView) adSplashView).onWillCloseSplash();
            return true;
        }
        return false;
    }

    @Override
    public void pullAds(Context context) {
        super.pullAds(context);
        getNativeSplashAd(context);
    }

    @Override
    public View onCreateSplash(Context activity, String appid, ICallBack callBack) {
        // The context must be an Activity, or the cast throws ClassCastException.
        return getAdSplashView((Activity) activity, appid, callBack);
    }


    /**
     * 获取开屏广告对象
     */
    public void getNativeSplashAd(Context context) {
        this.mContext = context;

        // The slot id is looked up under AD_TAD with the given key name as the other argument.
        SPLASH_ID = AdSplashUtil.getSplashAdpId(null, AD_TAD, "UNIAD_360_SPLASH");

        adpid = AdSplashUtil.getSplashAdpId(null, "_adpid_", "UNIAD_SPLASH_ADPID");

        APP_KEY =  AdSplashUtil.getAppKey("UNIAD_360_APPKEY",AD_TAD);

        if (TextUtils.isEmpty(SPLASH_ID) || TextUtils.isEmpty(APP_KEY)){
            // Without a slot id or app key no request is made and the caller is told the pull failed.
            execFail();
            return;
        }

        //这里调用SDK初始化方法，APP_KEY/APP_ID
        if (TextUtils.isEmpty(AndroidResources.getMetaValue("UNIAD_360_DEBUG"))) {
            TorchAd.initSdk(context, APP_KEY, false, false);
        } else {
            TorchAd.initSdk(context, APP_KEY, true, true);
        }

        // The splash view's hasShownEnough measures its 4500 ms from this moment, so the time is
        // taken just before the request starts.
        mPullBeginTime = System.currentTimeMillis();

        //创建开屏广告位
        TorchAdSpace adSpace = new TorchAdSpace(SPLASH_ID);
        //创建开屏View及Loader
        mSplashView = new Ad360SplashView((Activity) context, this);

        mTorchRenderSplashAdLoader = TorchAd.getRenderSplashAdLoader((Activity) context, adSpace, mTorchAdViewLoaderListener);
        // The ad renders into the view's inner FrameLayout, which onFinishShow later empties.
        mTorchRenderSplashAdLoader.setAdViewGroup(mSplashView.mSplashViewContainer);
        //开屏请求广告方法
        mTorchRenderSplashAdLoader.loadAds();

    }

    /**
     * 360聚合拉取广告回调
     */
    TorchAdViewLoaderListener mTorchAdViewLoaderListener = new TorchAdViewLoaderListener() {
        /**
         * 广告加载成功
         */
        @Override
        public void onAdLoadSuccess(String channelID) {
            // execSuccess and execFail come from the base handler and report the pull result.
            execSuccess();
            Logger.d("TorchAdViewLoaderListener", "onAdLoadSuccess " + channelID);
        }

        @Override
        public void onAdLoadFailed(int errCode, String errMsg) {
            // After reporting the failure, the splash closes at once, which fires the host
            // callback if one is attached.
            execFail();
            Logger.d("TorchAdViewLoaderListener", "onAdLoadFailed errCode：" + errCode + "  errMsg：" + errMsg);
            closeImmediately();
        }

        @Override
        public void onAdShow() {
            Logger.d("TorchAdViewLoaderListener", "onAdShow ");
            // Marks the ad as shown, which stops hasShownEnough from cutting the splash short. A
            // show that comes after the splash closed finds no view.
            if (mSplashView != null) {
                mSplashView.mIsAdViewShow = true;
            }
        }

        @Override
        public void onAdClose() {
            Logger.d("TorchAdViewLoaderListener", "onAdClose ");
            closeImmediately();
        }

        @Override
        public void onAdClick() {
            Logger.d("TorchAdViewLoaderListener" + "onAdClick ");
            // Reports type 41 with thirdType "1", which selects TID360.
            commitData(41, "1");
            if (mSplashView != null) {
                // If the app already signalled readiness through onWillCloseSplash, the splash
                // closes now. Otherwise the view is flagged, so that signal closes it without
                // waiting the 4500 ms.
                if (mSplashView.isSplashClose()) {
                    closeImmediately();
                } else {
                    mSplashView.setAdCloseImmediately(true);
                }
            }
        }
    };

    private void closeImmediately() {
        // Does nothing once onCloseSplash has cleared the view.
        if (mSplashView != null)
            mSplashView.closeAdImmediately();
    }


    /**
     * 获取360开屏SplashView
     */
    public View getAdSplashView(Activity activity, String appid, ICallBack callBack) {
        //优先用传入的appid
        if (TextUtils.isEmpty(appid)) {
            // Without a passed appid, the value stored under "appid" in the ADHandler.AdTag bundle
            // is used.
            mOriginalAppid = get("appid");
        } else {
            mOriginalAppid = appid;
        }


        // The view built by pullAds is reused so the ad already loading into its container is
        // kept. A new view is built only when no pull ran or after onCloseSplash cleared it.
        if (mSplashView == null) {
            mSplashView = new Ad360SplashView(activity, this, callBack);
        } else {
            mSplashView.setCallBack(callBack);
        }
        //尚未加入界面时上报展示
        if (mSplashView.getParent() == null) {
            commitData(40, "1");
        }


        return mSplashView;
    }

    /**
     * Called from the view's onFinishShow; once the view is cleared, later listener events become
     * no-ops and the next getAdSplashView builds a new view.
     */
    public void onCloseSplash() {
        mSplashView = null;
        mSplashAd = null;
    }

    String get(String key) {
        return SP.getBundleData(ADHandler.AdTag, key);
    }

    /**
     * 获取广告页面背景颜色
     */
    public int getBgColor() {

        String bgColor = get("bg");
        int color = PdrUtil
                .stringToColor(bgColor);
        // -1 is taken as "no colour". Color.WHITE is also 0xFFFFFFFF, which is -1 as an int, so a
        // stored opaque white gives the same result.
        if (color == -1) {
            return Color.WHITE;
        }

        return color;
    }

    /**
     * 获取图像
     */

    public Drawable getIcon() {

        Bitmap icon = null;

        String imgUrl = get("img");

        if (!TextUtils.isEmpty(imgUrl)) {

            // Paths outside the device root are read through PlatformUtil's stream, which is
            // closed after decoding. Device paths are decoded only if the file exists.
            if (!PdrUtil.isDeviceRootDir(imgUrl)) {

                InputStream in = PlatformUtil.getInputStream(
                        imgUrl, 0);

                icon = BitmapFactory.decodeStream(in);
                IOUtil.close(in);

            } else {

                File file = new File(imgUrl);

                if (file.exists()) {
                    icon = BitmapFactory.decodeFile(imgUrl);
                }
            }
        }

        // Returns null when no URL is stored, the file is missing or decoding fails; the splash
        // view then shows the app icon and name instead.
        return icon == null ? null : new BitmapDrawable(icon);
    }


    /**
     * 上报数据到tid
     */
    public void commitData(final int type, final String thirdType) {
        // The report runs on the ThreadPool rather than on the calling thread, which for clicks is
        // the listener callback.
        ThreadPool.self().addThreadTask(new Runnable() {
            @Override
            public void run() {
                //上报数据
                String tid = TID360;
                // Any unknown thirdType keeps TID360. For example, "6" gives TID360gdt ("65") and
                // "9" gives TID360csj ("66").
                switch (thirdType) {
                    case "1":
                        tid = TID360;
                        break;
                    case "6":
                        tid = TID360gdt;
                        break;
                    case "9":
                        tid = TID360csj;
                        break;
                    default:
                        break;
                }

                String adid = get("adid");

                // mOriginalAppid stays null until getAdSplashView runs, and APP_KEY, SPLASH_ID and
                // adpid hold the values from the latest pull.
                TestUtil.PointTime.commitTid(mContext, mOriginalAppid, tid, adid, type, APP_KEY, SPLASH_ID, adpid);
            }
        });
    }

    private String TID = "24";

    private String TID360 = "64";

    // 360 优量汇
    private String TID360gdt = "65";
    private String TID360csj = "66";

    // 直接优量汇
    private String TIDgdt = "67";

    // 直接穿山甲
    private String TIDcsj = "68";


    /**
     * In the code shown, this is only ever set, to false, by the view's onFinishShow.
     */
    private boolean mIsLoadFailed = false;

    /**
     * 设置是否是加载失败
     */
    public void setIsLoadFailed(boolean mIsLoadFailed) {
        this.mIsLoadFailed = mIsLoadFailed;
    }

    public boolean isLoadFailed() {
        return mIsLoadFailed;
    }

    /**
     * These three hold their initial values until getNativeSplashAd reads them.
     */
    private String SPLASH_ID = "";

    private String APP_KEY = "";

    private String adpid = "";
}
