/*
 * Drives a splash ad from the com.qq.e ads SDK inside the DCloud splash flow. The ad ids are
 * static and come from app config. onCreate loads them, and pullAds refreshes them before
 * getNativeSplashAd builds an AdGdtSplashView and has a SplashAD fetch an ad and render it into
 * that view's container. Callbacks in mSplashADListener report success, failure, exposure and
 * clicks; dismissal, no ad or a zero countdown close the view at once. The host then calls
 * onCreateSplash, which reuses the view the pull built, and onSplashClose, which lets the view
 * decide whether to finish; a finishing view calls onCloseSplash so the next pull starts fresh.
 */
package io.dcloud.feature.ad.gdt;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import io.dcloud.common.DHInterface.ICallBack;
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
 * 广点通开屏广告处理类
 *
 */
public class AdGdtHandler extends ADBaseHandler {
    /**
     * Static, so ids loaded once are shared by every handler instance; onCreate reads them again
     * only while the app key or splash id is empty.
     */
    public static String AD_APP_KEY = "";// 媒体ID
    public static String AD_SPLASH_ID = "";// 广告位ID
    public static String adpid = "";//在 dcloud 中申请的广告id
    private final static String TAG = "AdGdtHandler";
    private Context mContext;
    private SplashAD splashAD;
    public String mOriginalAppid;/*请求的 appid*/
    public long mPullBeginTime = 0;
    private AdGdtSplashView mSplashView;
    private boolean mIsLoadFailed = false;

    @Override
    public void onBack() {

    }

    @Override
    public void onCreate(Context pContext) {
        // AD_TAD is passed to AdSplashUtil as the provider key for the app key and splash slot
        // lookups below.
        AD_TAD = "gdt";

        if (PdrUtil.isEmpty(AD_APP_KEY) || PdrUtil.isEmpty(AD_SPLASH_ID)) {
            AD_APP_KEY = AdSplashUtil.getAppKey("UNIAD_GDT_APPID", AD_TAD);
            AD_SPLASH_ID = AdSplashUtil.getSplashAdpId(null, AD_TAD, "UNIAD_GDT_SPLASH");
            //这个是数据统计用的 id ,不同的上报走不同的 id
            adpid = AdSplashUtil.getSplashAdpId(null, "_adpid_", "UNIAD_SPLASH_ADPID");
        }
    }

    @Override
    public boolean onSplashClose(View view) {
        if (view instanceof AdGdtSplashView) {
            AdGdtSplashView adGdtSplashView = (AdGdtSplashView) view;
            adGdtSplashView.onWillCloseSplash();
            return true;
        }
        return false;
    }

    @Override
    public View onCreateSplash(Context pContext, String pAppid, ICallBack pCallBack) {
        // Callers must pass an Activity; any other Context fails this cast.
        Activity pActivity = (Activity) pContext;
        return getAdSplashView(pActivity, pAppid, pCallBack);
    }

    @Override
    public void pullAds(Context pContext) {
        super.pullAds(pContext);

        if (PdrUtil.isEmpty(AD_APP_KEY) || PdrUtil.isEmpty(AD_SPLASH_ID)) {
            onCreate(pContext);
        }
        // Only the app key is kept from earlier loads; the splash slot and the statistics id are
        // read again on every pull.
        AD_SPLASH_ID = AdSplashUtil.getSplashAdpId(null, AD_TAD, "UNIAD_GDT_SPLASH");
        //这个是数据统计用的 id ,不同的上报走不同的 id
        adpid = AdSplashUtil.getSplashAdpId(null, "_adpid_", "UNIAD_SPLASH_ADPID");
        getNativeSplashAd(pContext);

    }

    /**
     * 获取广告
     *
     * @param pContext
     */
    public void getNativeSplashAd(Context pContext) {
        // Kept for commitData, which reports with the context of the most recent pull.
        mContext = pContext;

        // Without both ids no view or SplashAD is created, so mSplashView keeps its earlier value
        // and only the failure is reported.
        if (TextUtils.isEmpty(AD_SPLASH_ID) || TextUtils.isEmpty(AD_APP_KEY)) {
            execFail();
            return;
        }
        // 拉取开屏广告
        mPullBeginTime = System.currentTimeMillis();
        // The view is built before the SDK call because fetchAndShowIn needs its container, and a
        // later onCreateSplash hands this same view to the host; mPullBeginTime, set just above,
        // is what the view's 4.5 s check measures from.
        mSplashView = new AdGdtSplashView((Activity) mContext, this);
        splashAD = new SplashAD((Activity) mContext, AD_APP_KEY, AD_SPLASH_ID, mSplashADListener, 0);
        splashAD.fetchAndShowIn(mSplashView.mSplashViewContainer);
    }

    private SplashADListener mSplashADListener = new SplashADListener() {
        @Override
        public void onADDismissed() {
            Logger.d(TAG, "广告关闭时调用，可能是用户关闭或者展示时间到。此时一般需要跳过开屏的 Activity，进入应用内容页面");
            closeImmediately();
        }

        @Override
        public void onNoAD(final AdError error) {
            execFail();
            // Set before the close below; if a splash view is still attached, its finish step
            // resets this to false, so the flag stays true only when no view exists.
            mIsLoadFailed = true;
            Logger.d(TAG, "广告加载失败，error 对象包含了错误码和错误信息，错误码的详细内容可以参考文档第5章 " + error.getErrorCode() + " = " + error.getErrorMsg());
            closeImmediately();
        }

        @Override
        public void onADPresent() {
            Logger.d(TAG, "广告成功展示时调用，成功展示不等于有效展示（比如广告容器高度不够）");
            execSuccess();
            // Once this is true, the splash view's 4.5 s check no longer closes the splash early.
            // A present that comes after the splash closed finds no view.
            if (mSplashView != null) {
                mSplashView.mIsAdViewShow = true;
            }
        }

        @Override
        public void onADClicked() {
            Logger.d(TAG, "广告被点击时调用，不代表满足计费条件（如点击时网络异常）");
            // Clicks are reported as type 41 and exposures as type 40, both through commitData.
            commitData(41);
        }

        @Override
        public void onADTick(long millisUntilFinished) {
            Logger.d(TAG, "倒计时回调，返回广告还将被展示的剩余时间，单位是 ms " + millisUntilFinished);
            // Only the final tick closes the splash; earlier ticks only log.
            if (millisUntilFinished == 0) {
                closeImmediately();
            }
        }

        @Override
        public void onADExposure() {
            Logger.d(TAG, "广告曝光时调用，此处的曝光不等于有效曝光（如展示时长未满足）");
            commitData(40);
        }
    };

    private void closeImmediately() {
        if (mSplashView != null) {
            // Every SDK-driven close goes through the view, which runs the host callback and then
            // calls onCloseSplash.
            mSplashView.closeAdImmediately();
        }
    }

    /*
     * 创建或复用开屏界面
     */
    public View getAdSplashView(Activity activity, String appid, ICallBack callBack) {
        // Falls back to the bundle's appid when the caller passes none; this value is what the
        // close callback and commitData report.
        mOriginalAppid = TextUtils.isEmpty(appid) ? get("appid") : appid;
        // Non-null here means getNativeSplashAd already built the view and the SDK may be
        // rendering into it, so only the callback is swapped.
        if (mSplashView == null) {
            mSplashView = new AdGdtSplashView(activity, this, callBack);
        } else {
            mSplashView.setCallBack(callBack);
        }
        return mSplashView;
    }

    public void onCloseSplash() {
        // Dropping the reference makes the next getAdSplashView or pull build a new view; listener
        // calls after this find none.
        mSplashView = null;
    }

    private void showToast(String pString) {
    }

    String get(String key) {
        // Reads splash settings such as appid, bg, img and adid from the bundle data stored under
        // ADHandler.AdTag.
        return SP.getBundleData(ADHandler.AdTag, key);
    }

    public int getBgColor() {
        int color = PdrUtil.stringToColor(get("bg"));
        if (color == -1) {
            color = -1;
        }
        return color;
    }

    public Drawable getIcon() {

        String img = get("img");
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(img)) {
            //工程图片
            if (!PdrUtil.isDeviceRootDir(img)) {

                // Paths outside the device root are read as app resources through PlatformUtil. A
                // missing or undecodable image leaves bitmap null, so getIcon returns null and the
                // splash shows the app icon and name instead.
                InputStream is = PlatformUtil.getInputStream(img, 0);
                bitmap = BitmapFactory.decodeStream(is);
                IOUtil.close(is);
            }
            else {
                //绝对路径
                String path = img;

                // Absolute paths are decoded only if the file exists.
                if (new File(path).exists()) {
                    bitmap = BitmapFactory.decodeFile(path);
                }
            }
        }
        if (bitmap != null) {
            return new BitmapDrawable(bitmap);
        } else {
            return null;
        }
    }

    public void commitData(final int type) {
        // Reporting runs on a pool thread, so the SDK callback is not blocked; the adid is read
        // when the task runs.
        ThreadPool.self().addThreadTask(new Runnable() {

            @Override
            public void run() {
                String adid = AdGdtHandler.this.get("adid");
                TestUtil.PointTime.commitTid(mContext, mOriginalAppid, "67", adid, type,
                        AD_APP_KEY, AD_SPLASH_ID, adpid);
            }
        });

    }

    public void setIsLoadFailed(boolean failed) {
        mIsLoadFailed = failed;
    }

    public boolean isLoadFailed() {
        return mIsLoadFailed;
    }

    @Override
    public int getAdRequestStatus() {
        // Gives -1 when either id is missing and 1 otherwise; it does not depend on whether a pull
        // succeeded.
        if (PdrUtil.isEmpty(AD_APP_KEY) || PdrUtil.isEmpty(AD_SPLASH_ID)) {
            return -1;
        } else {
            return 1;
        }
    }
}
