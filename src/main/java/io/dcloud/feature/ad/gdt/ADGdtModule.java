/*
 * Connects the ad SDK's rewarded-video, template feed and self-rendered feed ads to the host's
 * IADBaseModule contract. For a rewarded video, loadReward is called first and showReward only
 * after onVideoCached has set the cached flag. The listener reports load, close (with whether the
 * video was watched to the end) and errors, using the fields of the latest request only. getADs
 * sends feed requests to getTemplateAd or getCustomAd, which add the SDK ad objects to the static
 * mAdList and their summary entries to mNativeAdEntryList, and return JSON keyed by each object's
 * hashCode as "__id". Later lookups and removals match ads by that hashCode.
 */
package io.dcloud.feature.ad.gdt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.adapter.util.Logger;
import io.dcloud.common.util.DensityUtils;
import io.dcloud.common.util.PdrUtil;
import io.dcloud.feature.ad.AdFlowView;
import io.dcloud.feature.ad.AdSplashUtil;
import io.dcloud.feature.ad.IADBaseModule;
import io.dcloud.feature.ad.IADFlowView;
import io.dcloud.feature.nativeObj.NativeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The two static lists are shared by every instance, so ads loaded through one module can be found
 * through the static lookups. The flow view list belongs to one instance.
 */
public class ADGdtModule extends IADBaseModule {
    private String TAG = "ADGdtModule";
    /**
     * Raw SDK ad objects of both feed kinds (NativeExpressADView or NativeUnifiedADData), stored
     * untyped and matched by hashCode against "__id".
     */
    private static List mAdList = new ArrayList();
    /**
     * Flow views made by createADFlowView. Template callbacks find theirs by comparing mAdObject
     * by identity, and cleanAdData removes them.
     */
    private List<ADGdtFlowView> mADGdtFlowViewList = new ArrayList();
    /**
     * One summary entry per loaded ad. getAdpIdMap and cleanAdData find entries through get__id,
     * which holds the ad object's hashCode.
     */
    private static List<SemiNativeAdEntry> mNativeAdEntryList = new ArrayList();
    private RewardVideoAD mRewardVideoAD;
    private RewardResultListener mRewardResultListener;
    private String mDcloudAdidUseByReward;
    private String mAdpidUseByReward;
    /**
     * loadReward sets these reward fields, and the callbacks below read them when they fire.
     */
    private Activity mActivityUseByReward;
    /**
     * Set by onReward or onVideoComplete and passed to close. It is reset by loadReward,
     * showReward and destroyReward, so it only reflects the current showing.
     */
    private boolean mIsVideoEnded;
    /**
     * Set true by onADLoad; reset by loadReward and destroyReward.
     */
    private boolean mAdLoaded;
    /**
     * showReward requires this flag, so an ad is shown only after its video has cached, not merely
     * after onADLoad.
     */
    private boolean mVideoCached;
    /**
     * One listener instance serves every RewardVideoAD this module creates. Its callbacks report
     * to whatever listener and ids the latest loadReward stored.
     */
    private RewardVideoADListener mRewardVideoADListener = new RewardVideoADListener() {

        @Override
        public void onADLoad() {
            mAdLoaded = true;
        }

        @Override
        public void onVideoCached() {
            mVideoCached = true;
            // Success is reported to the caller here, not in onADLoad, because showReward refuses
            // to show until mVideoCached is true.
            mRewardResultListener.load();
            Logger.d(TAG, "onVideoCached");
        }

        @Override
        public void onADShow() {
            Logger.d(TAG, "onADShow");
            // Reports code 40 with the current adpid pair. The click callback reports 41 the same
            // way.
            ADGdtFlowView.commitRewardData(mActivityUseByReward, 40, mAdpidUseByReward, mDcloudAdidUseByReward);
        }

        @Override
        public void onADExpose() {
            Logger.d(TAG, "onADExpose");
        }

        @Override
        public void onReward() {
            Logger.d(TAG, "onReward");
            mIsVideoEnded = true;
        }

        @Override
        public void onADClick() {
            Logger.d(TAG, "onADClick " + "clickUrl: " + mRewardVideoAD.getExts().get("clickUrl"));
            ADGdtFlowView.commitRewardData(mActivityUseByReward, 41, mAdpidUseByReward, mDcloudAdidUseByReward);
        }

        @Override
        public void onVideoComplete() {
            Logger.d(TAG, "onVideoComplete");
            mIsVideoEnded = true;
        }

        @Override
        public void onADClose() {
            Logger.d(TAG, "onADClose");
            // Passes true if onReward or onVideoComplete fired since the last reset, and false if
            // the ad was closed before either fired.
            mRewardResultListener.close(mIsVideoEnded);
        }

        @Override
        public void onError(AdError adError) {
            Logger.d(TAG, String.format(Locale.getDefault(), "onError, error code: %d, error msg: %s",
                    adError.getErrorCode(), adError.getErrorMsg()));
            // SDK errors are passed with false as the third argument, while showReward's own
            // checks pass true.
            mRewardResultListener.error(adError.getErrorCode(), adError.getErrorMsg(), false);
        }
    };

    public ADGdtModule() {
        // "gdt" serves as the provider in every entry, the tag given to listeners, and the tag for
        // the app key lookup.
        AD_TAG = "gdt";
    }

    @Override
    public void loadReward(IApp app, Activity activity, final String adpid, final String dcloudAdid, RewardResultListener rewardResultListener, JSONObject rewardJSON) {
        // These fields are stored before validation, so the early error callback and any later
        // callbacks use this request's listener and ids.
        mActivityUseByReward = activity;
        mAdpidUseByReward = adpid;
        mDcloudAdidUseByReward = dcloudAdid;
        mRewardResultListener = rewardResultListener;
        mIsVideoEnded = false;
        // The app key is read again on every call rather than cached at construction.
        mAppKey = AdSplashUtil.getAppKey("UNIAD_GDT_APPID", AD_TAG);
        Logger.d(TAG, "dcloudAdid:" + dcloudAdid + " - appid" + mAppKey);
        // If the app key or adpid is empty, the call fails at once with -9999 and creates no SDK
        // object. Any earlier mRewardVideoAD and its flags are left as they were.
        if (TextUtils.isEmpty(mAppKey) || TextUtils.isEmpty(adpid)) {
            mRewardResultListener.error(-9999, "appid为空", false);
            return;
        }
        // A new RewardVideoAD is created on each call. The flags are reset before loadAD, so
        // showReward cannot show the new ad until its own onVideoCached fires.
        this.mRewardVideoAD = new RewardVideoAD(activity, mAppKey, adpid, mRewardVideoADListener);
        this.mAdLoaded = false;
        this.mVideoCached = false;
        this.mRewardVideoAD.loadAD();
    }

    @Override
    public void destroyReward() {
        Logger.d(TAG, "destroyReward");
        // After this, showReward fails with the "load first" error until loadReward is called
        // again.
        this.mRewardVideoAD = null;
        this.mAdLoaded = false;
        this.mVideoCached = false;
        this.mIsVideoEnded = false;
    }

    @Override
    public void showReward() {
        // Reset so that close reports only what happened during this showing.
        mIsVideoEnded = false;
        mAppKey = AdSplashUtil.getAppKey("UNIAD_GDT_APPID", AD_TAG);
        Logger.d(TAG, "showReward appid" + mAppKey);
        // Three checks run in order, and each failure reports -9999 with true as the third
        // argument: the video is not cached or was destroyed, the ad was already shown, or the ad
        // has expired.
        if (mVideoCached && mRewardVideoAD != null) {
            if (!mRewardVideoAD.hasShown()) {
                long delta = 1000;
                //广告展示检查1s误差
                long expireTime = (mRewardVideoAD.getExpireTimestamp() - delta);
                long cur = SystemClock.elapsedRealtime();
                if (cur < expireTime) {   //广告展示检查1s误差
                    mRewardVideoAD.showAD();
                } else {
                    Logger.d(TAG, "激励视频广告已过期，请再次请求广告后进行广告展示！");
                    mRewardResultListener.error(-9999, "激励视频广告已过期，请再次请求广告后进行广告展示！", true);
                }
            } else {
                Logger.d(TAG, "此条广告已经展示过，请再次请求广告后进行广告展示！");
                mRewardResultListener.error(-9999, "此条广告已经展示过，请再次请求广告后进行广告展示！", true);
            }
        } else {
            Logger.d(TAG, "成功加载广告后再进行广告展示！");
            mRewardResultListener.error(-9999, "成功加载广告后再进行广告展示！", true);
        }
    }

    @Override
    public Object findADs(JSONObject node) {
        // "__id" is the hashCode stored in the entries. A missing or -1 id returns null, and if
        // two objects share a hashCode, the first in the list wins.
        int aimId = node.optInt("__id", -1);
        if (aimId == -1) return null;
        for (Object object : this.mAdList) {
            if (object.hashCode() == aimId) {
                return object;
            }
        }
        return null;
    }

    @Override
    public Map findAdpIdMap(JSONObject node) {
        return getAdpIdMap(node);
    }

    @Override
    public void getADs(IApp app, Activity activity, final String adpid, final String dcloudAdid, int count, String adType, final String width, final ADsRequestResultListener listener) {
        // An empty adpid fails with an empty JSON object and never reaches the SDK.
        if (TextUtils.isEmpty(adpid)) {
            listener.fail(new JSONObject(), AD_TAG);
            return;
        }
        mAppKey = AdSplashUtil.getAppKey("UNIAD_GDT_APPID", AD_TAG);
        // Only "custom" maps to code 0, and every other adType falls to the template path. adType
        // must not be null, because a switch on a null String throws NullPointerException.
        int code = -1;
        switch (adType) {
            case "custom":
                code = 0;
                break;
        }
        switch (code) {
            case 0:
                getCustomAd(activity, adpid, dcloudAdid, count, listener);
                break;
            default://其他类型使用模板样式
                getTemplateAd(activity, adpid, dcloudAdid, count, width, listener);
                break;
        }
    }


    /**
     * 信息流模板样式广告
     */
    private void getTemplateAd(Activity activity, final String adpid, final String dcloudAdid, int count, String width, final ADsRequestResultListener listener) {
        // Only the template path sets status 0 before loading. Both paths set 2 on a successful
        // load and 3 on no ad.
        setGdtStatus(0);
        int adwidth = -2;
        // A width of "-1" means the full screen width in dp: for example, 1080 px at density 3.0
        // gives 360. Any other value is converted to pixels against the screen width by
        // PdrUtil.convertToScreenInt and then back to dp. Either way, the initial -2 is
        // overwritten.
        if ("-1".equals(width)) {
            adwidth = (int) (activity.getResources().getDisplayMetrics().widthPixels / activity.getResources().getDisplayMetrics().density);
        } else {
            adwidth = (int) DensityUtils.px2dp(activity, PdrUtil.convertToScreenInt(width, activity.getResources().getDisplayMetrics().widthPixels, 0, activity.getResources().getDisplayMetrics().density));
        }

        NativeExpressAD adManager = new NativeExpressAD(activity, new ADSize(
                adwidth, -2), mAppKey, adpid, new NativeExpressAD.NativeExpressADListener() {

            @Override
            public void onADLoaded(List<NativeExpressADView> ads) {
                // A null or empty result returns without calling the listener, so the request
                // neither succeeds nor fails.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                List<SemiNativeAdEntry> entryList = new ArrayList<>();
                for (NativeExpressADView data : ads) {
                    // Each entry is keyed by the view's hashCode, which later lookups use. Title,
                    // description and pattern type come from the view's bound data.
                    SemiNativeAdEntry entry = new SemiNativeAdEntry.Builder().__id(data.hashCode())
                            .provider(AD_TAG)
                            .adpid(adpid)
                            .dcloudAdpid(dcloudAdid)
                            .description(data.getBoundData().getDesc())
                            .title(data.getBoundData().getTitle())
                            .showMode(data.getBoundData().getAdPatternType()).build();
                    entryList.add(entry);
                }
                // The first batch takes the SDK's list object itself as mAdList, and later batches
                // are appended to it.
                if (mAdList == null || mAdList.size() == 0) {
                    mAdList = ads;
                } else {
                    mAdList.addAll(ads);
                }
                mNativeAdEntryList.addAll(entryList);
                JSONArray objArray = new JSONArray();
                for (int i = 0; i < entryList.size(); i++) {
                    objArray.put(entryList.get(i).getJSONObject());
                }
                mAdStutus = 1;
                setGdtStatus(2);
                if (listener != null) {
                    listener.success(objArray, AD_TAG);
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                // Forwards the SDK's own error code and message. The custom path instead reports a
                // fixed -1.
                JSONObject obj = new JSONObject();
                try {
                    obj.put("code", adError.getErrorCode());
                    obj.put("message", adError.getErrorMsg());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                mAdStutus = -1;
                setGdtStatus(3);
                if (listener != null) {
                    listener.fail(obj, AD_TAG);
                }
            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {
                Logger.d(TAG, "onRenderFail " + nativeExpressADView.getHeight());
                ADGdtFlowView flowView = getADGdtFlowView(nativeExpressADView);
                if (flowView != null) {
                    // A render failure is reported as code -1 with zero width and height, and only
                    // when a flow view holds this ad.
                    flowView.parentView.callRenderingListener(-1, 0, 0);
                }
            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                Logger.d(TAG, "onRenderSuccess " + nativeExpressADView.getHeight());
                // The rendered height in dp, which HeightUtil.getTotalHeight reads.
                HeightUtil.putViewHeightMap(nativeExpressADView, nativeExpressADView.getHeight() / activity.getResources().getDisplayMetrics().density);
                ADGdtFlowView flowView = getADGdtFlowView(nativeExpressADView);
                if (flowView != null) {
                    // The posted runnable only logs the height after layout and changes nothing.
                    nativeExpressADView.post(new Runnable() {
                        @Override
                        public void run() {
                            Logger.d(TAG, "onRenderSuccess post " + nativeExpressADView.getHeight() + " = " + nativeExpressADView.getChildAt(0).getMeasuredHeight());
                        }
                    });

                    // The ad is placed at the parent's inner left and top offsets, with the inner
                    // width and a wrap-content height.
                    flowView.parentView.setClip();
                    FrameLayout.LayoutParams content_params = new FrameLayout.LayoutParams(flowView.parentView.mInnerWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
                    content_params.topMargin = flowView.parentView.mInnerTop;
                    content_params.leftMargin = flowView.parentView.mInnerLeft;
                    ViewParent adViewParent = nativeExpressADView.getParent();
                    if (null != adViewParent) {
                        // Inside an AdFlowView only the layout params are updated. Inside any
                        // other container, the view is detached first, because an Android View can
                        // have only one parent and addView would otherwise throw.
                        if (adViewParent instanceof AdFlowView) {
                            nativeExpressADView.setLayoutParams(content_params);
                        } else {
                            ((ViewGroup) adViewParent).removeView(nativeExpressADView);
                            flowView.parentView.addView(nativeExpressADView, content_params);
                        }
                    } else {
                        flowView.parentView.addView(nativeExpressADView, content_params);
                    }

                } else {
                    // No flow view holds this ad yet, so the event is broadcast with its hashCode.
                    // A receiver for "io.dcloud.ad.gdt" can then match it with the "__id" of an
                    // entry.
                    Intent intent = new Intent();
                    intent.putExtra("status", "onRenderSuccess");
                    intent.putExtra("hashCode", nativeExpressADView.hashCode());
                    intent.setAction("io.dcloud.ad.gdt");
                    activity.sendBroadcast(intent);
                }
            }

            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {
                Logger.d(TAG, "onADExposure " + nativeExpressADView.getHeight() + " = " + nativeExpressADView.getMeasuredHeight() + " = " + nativeExpressADView.getChildAt(0).getHeight() + " = " + nativeExpressADView.getChildAt(0).getMeasuredHeight());
                ADGdtFlowView flowView = getADGdtFlowView(nativeExpressADView);
                if (flowView != null) {
                    // The 200 ms delay lets the view finish layout before it is measured. The size
                    // is then reported in dp (for example, 1080×900 px at density 3.0 gives
                    // 360×300). The height is fixed in pixels in the layout params, and the parent
                    // is redrawn.
                    nativeExpressADView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Logger.d(TAG, "onADExposure post " + nativeExpressADView.getHeight() + " = " + nativeExpressADView.getChildAt(0).getMeasuredHeight());
                            flowView.parentView.callRenderingListener(0, (int) (nativeExpressADView.getWidth() / activity.getResources().getDisplayMetrics().density), (int) (nativeExpressADView.getHeight() / activity.getResources().getDisplayMetrics().density));
                            // The cast relies on onRenderSuccess having given the view FrameLayout
                            // params.
                            FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) nativeExpressADView.getLayoutParams();
                            lParams.height = nativeExpressADView.getHeight();
                            nativeExpressADView.setLayoutParams(lParams);
                            flowView.parentView.reDraw();
                        }
                    }, 200);

                } else {
                    Intent intent = new Intent();
                    intent.putExtra("status", "onADExposure");
                    intent.putExtra("hashCode", nativeExpressADView.hashCode());
                    intent.setAction("io.dcloud.ad.gdt");
                    activity.sendBroadcast(intent);
                }
                // Exposure is reported with code 40 whether or not a flow view holds the ad, and
                // clicks with 41.
                ADGdtFlowView.commitExpressData(activity, 40, adpid, dcloudAdid);
            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {
                Logger.d(TAG, "onADClicked " + nativeExpressADView.getHeight());
                ADGdtFlowView.commitExpressData(activity, 41, adpid, dcloudAdid);
            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {
                Logger.d(TAG, "onADClosed " + nativeExpressADView.getHeight());
                ADGdtFlowView flowView = getADGdtFlowView(nativeExpressADView);
                if (flowView != null) {
                    // A close is passed to the flow view as a dislike with an empty reason.
                    flowView.parentView.callDislikeListener("");
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("status", "onADClosed");
                    intent.putExtra("hashCode", nativeExpressADView.hashCode());
                    intent.setAction("io.dcloud.ad.gdt");
                    activity.sendBroadcast(intent);
                }

            }


            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
                Logger.d(TAG, "onADLeftApplication " + nativeExpressADView.getHeight());
            }

            @Override
            public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
                Logger.d(TAG, "onADOpenOverlay " + nativeExpressADView.getHeight());
            }

            @Override
            public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
                Logger.d(TAG, "onADCloseOverlay " + nativeExpressADView.getHeight());
            }
        });
        adManager.setMinVideoDuration(0);
        adManager.setVideoPlayPolicy(1);
        // count is passed to the SDK unchanged, and results arrive later through the listener
        // above.
        adManager.loadAD(count);
    }

    /**
     * 信息流自定义渲染广告
     */
    private void getCustomAd(Activity activity, final String adpid, final String dcloudAdid, int count, final ADsRequestResultListener listener) {
        // Uses the mAppKey that getADs just read. Unlike the template path, this path does not set
        // status 0 before loading.
        NativeUnifiedAD adManager = new NativeUnifiedAD(activity, mAppKey, adpid, new NativeADUnifiedListener() {
            @Override
            public void onADLoaded(List<NativeUnifiedADData> ads) {
                if (ads == null || ads.size() == 0) {
                    return;
                }
                List<SemiNativeAdEntry> entryList = new ArrayList<>();
                for (NativeUnifiedADData data : ads) {
                    SemiNativeAdEntry.Builder entryBuilder = new SemiNativeAdEntry.Builder().__id(data.hashCode())
                            .provider(AD_TAG)
                            .adpid(adpid)
                            .dcloudAdpid(dcloudAdid)
                            .actionType(data.isAppAd() ? 1 : 2)
                            .buttonText(data.getCTAText())
                            .description(data.getDesc())
                            .title(data.getTitle())
                            .showMode(data.getAdPatternType());
                    // Pattern types 1 and 2 add one image with its size and an icon, 4 adds the
                    // image and size without an icon, and 3 adds the image list. Any other value
                    // keeps only the common fields.
                    switch (data.getAdPatternType()) {
                        case 1:
                        case 2:
                            entryBuilder.img(data.getImgUrl())
                                    .imgWidth(data.getPictureWidth())
                                    .imgHeight(data.getPictureHeight())
                                    .sourceIcon(data.getIconUrl());
                            break;
                        case 4:
                            entryBuilder.img(data.getImgUrl())
                                    .imgWidth(data.getPictureWidth())
                                    .imgHeight(data.getPictureHeight());
                            break;
                        case 3:
                            entryBuilder.imgs(data.getImgList());
                            break;
                    }
                    SemiNativeAdEntry entry = entryBuilder.build();
                    entryList.add(entry);
                }
                if (mAdList == null || mAdList.size() == 0) {
                    mAdList = ads;
                } else {
                    mAdList.addAll(ads);
                }
                mNativeAdEntryList.addAll(entryList);
                JSONArray objArray = new JSONArray();
                for (int i = 0; i < entryList.size(); i++) {
                    objArray.put(entryList.get(i).getJSONObject());
                }
                mAdStutus = 1;
                setGdtStatus(2);
                if (listener != null) {
                    listener.success(objArray, AD_TAG);
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                JSONObject obj = new JSONObject();
                try {
                    // Reports a fixed -1 and a fixed message instead of the SDK's error.
                    obj.put("code", -1);
                    obj.put("message", "获取广告模块失败");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mAdStutus = -1;
                setGdtStatus(3);
                if (listener != null) {
                    listener.fail(obj, AD_TAG);
                }
            }

        });
        adManager.setMinVideoDuration(0);
        adManager.setVideoPlayPolicy(1);
        adManager.setVideoADContainerRender(1);
        adManager.loadData(count);
    }

    @Override
    public IADFlowView createADFlowView(AdFlowView parentView, String adid, String dcloudId) {
        // Registering the flow view lets template callbacks find it through getADGdtFlowView once
        // its mAdObject is set.
        ADGdtFlowView flowView = new ADGdtFlowView(parentView, adid, dcloudId);
        mADGdtFlowViewList.add(flowView);
        return flowView;
    }

    /**
     * Compares by identity and returns the first match, or null when the ad has no flow view,
     * which sends callbacks to the broadcast path.
     */
    private ADGdtFlowView getADGdtFlowView(Object object) {
        for (int i = 0; i < mADGdtFlowViewList.size(); i++) {
            if (mADGdtFlowViewList.get(i).mAdObject == object) {
                return mADGdtFlowViewList.get(i);
            }
        }
        return null;
    }

    @Override
    public void releaseAdData(JSONObject pAd, AdFlowView parentView) {
        // Removes the first cached ad whose hashCode equals "__id". An empty or -1 id does
        // nothing.
        int aimId = pAd.optInt("__id", -1);
        if (aimId == -1) return;
        Iterator iterator = this.mAdList.iterator();
        while (iterator.hasNext()) {
            Object obj = iterator.next();
            int origId = obj.hashCode();
            if (origId == aimId) {
                // An ad still shown by the given parent view is kept in the cache.
                if (parentView == null || parentView.getChildView() == null || !obj.equals(parentView.getChildView().getADData())) {
                    // The loop breaks right after removal, so the iterator is not advanced after
                    // the list changes.
                    this.mAdList.remove(obj);
                    break;
                }
            }
        }
    }

    @Override
    public float getTopHeight(Context context, Object adData) {
        return HeightUtil.getTopHeight(context, adData);
    }

    @Override
    public float getTotalHeight(Context context, Object adData, int width) {
        return HeightUtil.getTotalHeight(context, adData, width);
    }

    @Override
    public float getContentHeight(Context context, int width, Object adData) {
        return HeightUtil.getContentHeight(context, adData, width);
    }

    @Override
    public float getBottomHeight(Context context) {
        return HeightUtil.getBottomHeight(context);
    }

    @Override
    public void cleanAdData(NativeView view) {
        // view must be an AdFlowView that holds a child view. The ad is removed from mAdList by
        // identity, its entry by hashCode, and the flow view by identity, each at most once.
        AdFlowView flowView = (AdFlowView) view;
        Object object = flowView.getChildView().getADData();
        for (int i = 0; i < mAdList.size(); i++) {
            if (object == mAdList.get(i)) {
                mAdList.remove(object);
                break;
            }
        }
        for (int i = 0; i < mNativeAdEntryList.size(); i++) {
            if (mNativeAdEntryList.get(i) instanceof SemiNativeAdEntry && object.hashCode() == mNativeAdEntryList.get(i).get__id()) {
                mNativeAdEntryList.remove(i);
                break;
            }
        }
        IADFlowView childView = flowView.getChildView();
        for (int k = 0; k < mADGdtFlowViewList.size(); k++) {
            if (childView == mADGdtFlowViewList.get(k)) {
                mADGdtFlowViewList.remove(childView);
                break;
            }
        }

    }

    /**
     * Static, so code holding no module instance can fetch an ad object by the same hashCode used
     * as "__id". It returns null if none matches.
     */
    public static Object getNativeUnifiedADDataById(Integer id) {
        for (int i = 0; i < mAdList.size(); i++) {
            if (mAdList.get(i).hashCode() == id) {
                return mAdList.get(i);
            }
        }
        return null;
    }

    /**
     * Static for the same reason. It returns a two-key map holding the SDK adpid and the host
     * adpid of the first matching entry, or null for a missing id or no match.
     */
    public static Map getAdpIdMap(JSONObject node) {
        int id = node.optInt("__id", -1);
        if (id == -1) return null;
        for (SemiNativeAdEntry entry : mNativeAdEntryList) {
            if (entry.get__id() == id) {
                Map map = new HashMap();
                map.put("adid_ad", entry.getAdpid());
                map.put("adid_dcloud", entry.getDcloudAdpid());
                return map;
            }
        }
        return null;
    }
}
