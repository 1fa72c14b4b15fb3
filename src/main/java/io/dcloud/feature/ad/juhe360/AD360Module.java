/*
 * Adapts the Torch ad SDK to the IADBaseModule contract for rewarded video, template (express)
 * feed ads and custom (semi-native) feed ads. Both loadReward and getADs read the app key,
 * initialise the SDK with flags taken from a debug meta value, and then start a loader whose
 * listener reports back through the caller's listener. Feed ads are appended to two static lists
 * shared by all instances, and each ad's hashCode becomes the __id sent out in its JSON. findADs,
 * getAdpIdMap, getTorchSemiNativeAdById, releaseAdData and cleanAdData later match incoming ids
 * against these lists. For rewarded video, loadReward must run before showReward, and flags set by
 * the SDK callbacks decide the result passed to close.
 */
package io.dcloud.feature.ad.juhe360;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.ak.torch.base.bean.ExpressAdSize;
import com.ak.torch.base.listener.TorchAdLoaderListener;
import com.ak.torch.base.listener.TorchAdRewardListener;
import com.ak.torch.base.listener.TorchAdRewordLoaderListener;
import com.ak.torch.core.ad.TorchExpressAd;
import com.ak.torch.core.ad.TorchRewardVideoAd;
import com.ak.torch.core.ad.TorchSemiNativeAd;
import com.ak.torch.core.loader.express.TorchExpressAdLoader;
import com.ak.torch.core.loader.semi.TorchSemiNativeAdLoader;
import com.ak.torch.core.loader.view.reward.TorchRewardVideoAdLoader;
import com.ak.torch.shell.TorchAd;
import com.ak.torch.shell.base.TorchAdSpace;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.adapter.util.AndroidResources;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 360广告适配
 */

public class AD360Module extends IADBaseModule {
    /**
     * Raw list of loaded ad objects of both types, identified only by their hashCode. It is
     * static, so every module instance and the static lookups share it. When it is empty, the
     * field is pointed at the list the SDK delivered instead of copying into it.
     */
    private static List mAdList = new ArrayList<>();
    /**
     * One entry per loaded ad, holding its id and both adpids for getAdpIdMap. Entries are
     * appended on each successful feed load and removed one at a time by cleanAdData.
     */
    private static List<SemiNativeAdEntry> mNativeAdEntryList = new ArrayList<>();
    private TorchExpressAdLoader mTorchExpressAdLoader;
    private TorchSemiNativeAdLoader mTorchSemiNativeAdLoader;
    private boolean isTorchInit;

    private final String TAG = "AD360Module";


    /**
     * 激励视频
     */
    private RewardResultListener mRewardResultListener;
    private TorchRewardVideoAdLoader mRewardVideoAdLoader;
    private TorchRewardVideoAd mRewardVideoAd;
    private Activity mActivityUseByReward;
    private String mDcloudAdidUseByReward;
    private String mAdpidUseByReward;
    /**
     * onAdShow sets the first flag and onReward sets the second. Together they choose the value
     * that onAdClose passes to close.
     */
    private boolean mHasShowRewardVideo = false;
    private boolean mHasGetReward = false;

    public AD360Module() {
        AD_TAG = "360";
    }

    /**
     * Saves the activity, ids and listener first because the reward callbacks read them later. An
     * empty app key or adpid reports error -9999 and loads nothing. The loader is built only while
     * the field is null, so later calls keep the first call's activity and adpid for loading, even
     * though the stored ids are updated on every call.
     */
    @Override
    public void loadReward(IApp iApp, Activity activity, String adpid, String dcloudAdid, RewardResultListener listener, JSONObject jsonObject_options) {
        Logger.d(TAG, dcloudAdid);
        mActivityUseByReward = activity;
        mDcloudAdidUseByReward = dcloudAdid;
        mAdpidUseByReward = adpid;
        mRewardResultListener = listener;
        mAppKey = AdSplashUtil.getAppKey("UNIAD_360_APPKEY", AD_TAG);

        if (TextUtils.isEmpty(mAppKey) || TextUtils.isEmpty(adpid)) {
            mRewardResultListener.error(-9999, "尚未集成360激励视频", false);
            return;
        }
        // Any non-empty UNIAD_360_DEBUG meta value passes true for both boolean arguments of
        // initSdk. A missing or empty value passes false for both.
        String metaValue = AndroidResources.getMetaValue("UNIAD_360_DEBUG");
        if (TextUtils.isEmpty(metaValue)) {
            TorchAd.initSdk(activity, mAppKey, false, false);
        } else {
            TorchAd.initSdk(activity, mAppKey, true, true);
        }
        isTorchInit = true;
        if (mRewardVideoAdLoader == null) {
            //初始化激励视频
            mRewardVideoAdLoader = TorchAd.getRewardVideoAdLoader(activity, new TorchAdSpace(adpid), mTorchAdRewordLoaderListener);
            // Landscape gives 0. Portrait and any other orientation give 1. For example, a device
            // held sideways at load time gets 0, and that value stays on the loader until
            // destroyReward drops it.
            int value;
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
                value = 0;
                Logger.d(TAG, "landscape");
            } else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) { //竖屏
                value = 1;
                Logger.d(TAG, "portrait");
            } else {
                value = 1;
            }
            mRewardVideoAdLoader.setScreenOrientation(value);
        }
        // Runs on every call, including when the loader already existed. The results come back
        // through mTorchAdRewordLoaderListener below.
        mRewardVideoAdLoader.loadAds();
    }


    /**
     * onAdCached stores the ad and attaches the play listener. onAdLoadSuccess and onAdLoadFailed
     * only forward to the listener saved by loadReward.
     */
    private TorchAdRewordLoaderListener mTorchAdRewordLoaderListener = new TorchAdRewordLoaderListener() {

        @Override
        public void onAdCached(Object o) {
            // The cached ad replaces any earlier one, and showReward only shows it once isReady
            // reports true. Its show and reward start unset.
            mRewardVideoAd = (TorchRewardVideoAd) o;
            mHasShowRewardVideo = false;
            mHasGetReward = false;
            mRewardVideoAd.setRewardAdListener(new TorchAdRewardListener() {
                @Override
                public void onAdShow() {
                    mHasShowRewardVideo = true;
                    Logger.d(TAG, "视频显示");
                    // Show and click each report through AD360FlowView.commitRewardData with their
                    // own fixed code and the ids saved by the most recent loadReward.
                    AD360FlowView.commitRewardData(mActivityUseByReward, 40, mAdpidUseByReward, mDcloudAdidUseByReward);
                }

                @Override
                public void onAdClick() {
                    Logger.d(TAG, "视频被点击");
                    AD360FlowView.commitRewardData(mActivityUseByReward, 41, mAdpidUseByReward, mDcloudAdidUseByReward);

                }

                @Override
                public void onVideoComplete() {
                    Logger.d(TAG, "视频播放完成");

                }

                @Override
                public void onAdClose() {
                    // Reward is denied only when the video was shown and onReward never fired. A
                    // close before any show still reports true. Both flags stay set until the next
                    // ad is cached or destroyReward resets them.
                    if (mHasShowRewardVideo && !mHasGetReward) {
                        Logger.d(TAG, "观看时间不足，无法获得激励");
                        mRewardResultListener.close(false);
                    } else {
                        mRewardResultListener.close(true);
                    }
                    Logger.d(TAG, "广告关闭");
                }

                @Override
                public void onReward() {
                    mHasGetReward = true;
                    Logger.d(TAG, "视频可以激励了");

                }
            });

        }

        @Override
        public void onAdLoadSuccess(Object o) {
            // Only signals the listener. The ad object itself arrives through onAdCached, and
            // showReward depends on that stored object, not on this call.
            mRewardResultListener.load();
        }

        @Override
        public void onAdLoadFailed(int code, String message) {
            Logger.d(TAG, message);
            mRewardResultListener.error(code, message, false);
        }
    };


    /**
     * A missing ad and an ad that is not ready both report -9999 with true as the third argument,
     * whereas load failures pass false. Nothing is loaded again here, so the caller must call
     * loadReward.
     */
    @Override
    public void showReward() {
        Logger.d(TAG, "showReward");
        if (mRewardVideoAd == null) {
            Logger.d(TAG, "showReward mRewardVideoAd = null");
            mRewardResultListener.error(-9999, "请先加载广告",true);
            return;
        }
        if (mRewardVideoAd.isReady()) {
            mRewardVideoAd.show();
        } else {
            Logger.d(TAG, "showReward !mRewardVideoAd.isReady()");
            mRewardResultListener.error(-9999, "请先加载广告",true);
        }
    }

    /**
     * Dropping the loader makes the next loadReward build a new one with the current activity and
     * adpid and apply the orientation again. With the ad cleared, showReward reports an error
     * until another ad is cached.
     */
    @Override
    public void destroyReward() {
        Logger.d(TAG, "destroyReward");

        if (mRewardVideoAdLoader != null) {
            mRewardVideoAdLoader.destroy();
            mRewardVideoAdLoader = null;
        }
        if (mRewardVideoAd != null) {
            mRewardVideoAd = null;
        }
        mRewardVideoAd = null;
        mHasGetReward = false;
        mHasShowRewardVideo = false;
    }


    /**
     * Returns the first loaded ad whose hashCode equals __id. It returns null when __id is absent
     * (the default is -1) or nothing matches. For example, {"__id": 12345} yields the ad whose
     * hashCode is 12345.
     */
    @Override
    public Object findADs(JSONObject jsonObject) {
        int dcloudId = jsonObject.optInt("__id", -1);
        if (dcloudId == -1) return null;
        Iterator iterator = mAdList.iterator();
        while (iterator.hasNext()) {
            Object temp = iterator.next();
            int id = temp.hashCode();
            if (id == dcloudId) return temp;
        }
        return null;
    }

    @Override
    public Map findAdpIdMap(JSONObject jsonObject) {
        return getAdpIdMap(jsonObject);
    }

    /**
     * Uses the same key check and SDK initialisation as loadReward. An empty key or adpid fails at
     * once with an empty JSON object. Only adtype "custom" selects the semi-native path, and every
     * other value goes to the express path.
     */
    @Override
    public void getADs(IApp app, Activity activity, String adpid, String dcloudAdid, int adnum, String adtype, String adSize, ADsRequestResultListener listener) {
        mAppKey = AdSplashUtil.getAppKey("UNIAD_360_APPKEY", AD_TAG);
        if (TextUtils.isEmpty(mAppKey) || TextUtils.isEmpty(adpid)) {
            listener.fail(new JSONObject(), "360");
            return;
        }
        String metaValue = AndroidResources.getMetaValue("UNIAD_360_DEBUG");
        if (TextUtils.isEmpty(metaValue)) {
            TorchAd.initSdk(activity, mAppKey, false, false);
        } else {
            TorchAd.initSdk(activity, mAppKey, true, true);
        }
        isTorchInit=true;
        switch (adtype) {
            case "custom":
                getCustomAd(activity, adpid, dcloudAdid, adnum, listener);
                break;
            default:
                getTemplateAd(activity, adpid, dcloudAdid, adnum, adSize, listener);
                break;
        }
    }

    private void getTemplateAd(Activity activity, String adpid, String dcloudAdid, int adnum, String adSize, ADsRequestResultListener listener) {
        // The status is set to 0 before loading, 2 on success and 3 on failure. Only this path
        // sets the starting value.
        set360Status(0);
        TorchAdSpace adSpace = new TorchAdSpace(adpid);
        adSpace.setAdNum(adnum);
        float widthValue;
        // "-1" means full screen width in dp, so 1080 px at density 3.0 gives 360. Any other size
        // is converted against the screen width in pixels by PdrUtil.convertToScreenInt and then
        // turned back into dp. The height passed is always 0.
        if ("-1".equals(adSize)) {
            widthValue = activity.getResources().getDisplayMetrics().widthPixels / activity.getResources().getDisplayMetrics().density;
        } else {
            int scaleInt = PdrUtil.convertToScreenInt(adSize, activity.getResources().getDisplayMetrics().widthPixels, 0, activity.getResources().getDisplayMetrics().density);
            widthValue = DensityUtils.px2dp(activity, scaleInt);
        }
        mTorchExpressAdLoader = TorchAd.getExpressAdLoader(activity, adSpace, new ExpressAdSize((int) widthValue, 0), new TorchAdLoaderListener<List<TorchExpressAd>>() {
            @Override
            public void onAdLoadSuccess(List<TorchExpressAd> torchExpressAds) {
                // An empty or null result is reported as a failed load.
                if (null == torchExpressAds || torchExpressAds.size() == 0) {
                    onAdLoadFailed(-5004, "no available ad");
                    return;
                }
                // If the shared list is empty, the SDK's own list becomes mAdList, and later loads
                // append into that list.
                if (mAdList == null || mAdList.size() == 0) {
                    mAdList = torchExpressAds;
                } else {
                    mAdList.addAll(torchExpressAds);
                }
                List<SemiNativeAdEntry> entries = new ArrayList<>();
                for (int i = 0; i < torchExpressAds.size(); i++) {
                    TorchExpressAd torchExpressAd = torchExpressAds.get(i);
                    // The hashCode set here is the key that findADs, getAdpIdMap, releaseAdData
                    // and cleanAdData use to find this ad again.
                    entries.add(new SemiNativeAdEntry.Builder().__id(torchExpressAd.hashCode())//id
                            .provider("360")//服务提供商
                            .adpid(adpid)//adpid
                            .dcloudAdpid(dcloudAdid)
                            .build());
                }
                mNativeAdEntryList.addAll(entries);
                // The JSON array keeps the order in which the SDK delivered the ads, one object
                // per entry.
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < entries.size(); i++) {
                    JSONObject obj = entries.get(i).getJSONObject();
                    jsonArray.put(obj);
                }
                mAdStutus = 1;
                set360Status(2);
                if (listener != null) listener.success(jsonArray, "360");
            }

            // Also reached with -5004 when a success carries no ads. A JSONException while filling
            // the object is only printed, and fail is still called with whatever was put.
            @Override
            public void onAdLoadFailed(int code, String message) {
                Logger.d(TAG, "onAdLoadFailed" + code + " = " + message);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("code", code);
                    jsonObject.put("message", message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mAdStutus = -1;
                set360Status(3);
                if (listener != null) listener.fail(jsonObject, "360");
            }
        });
        mTorchExpressAdLoader.loadAds();
    }

    /**
     * Unlike the template path, this path does not set status 0 first. An empty success list is
     * reported as a success with an empty array. Each entry also copies the ad's display fields,
     * such as logo, images, texts, sizes and show mode, so the caller can render the ad itself.
     */
    private void getCustomAd(Activity activity, String adpid, String dcloudAdid, int adnum, ADsRequestResultListener listener) {
        TorchAdSpace torchAdSpace = new TorchAdSpace(adpid);
        torchAdSpace.setAdNum(adnum);
        mTorchSemiNativeAdLoader = TorchAd.getSemiNativeAdLoader(activity, new TorchAdLoaderListener<List<TorchSemiNativeAd>>() {
            @Override
            public void onAdLoadSuccess(List<TorchSemiNativeAd> torchSemiNativeAds) {
                if (mAdList == null || mAdList.size() == 0) {
                    mAdList = torchSemiNativeAds;
                } else {
                    mAdList.addAll(torchSemiNativeAds);
                }
                List<SemiNativeAdEntry> entries = new ArrayList<>();
                for (int i = 0; i < torchSemiNativeAds.size(); i++) {
                    TorchSemiNativeAd torchSemiNativeAd = torchSemiNativeAds.get(i);
                    entries.add(new SemiNativeAdEntry.Builder().__id(torchSemiNativeAd.hashCode())//id
                            .logo(torchSemiNativeAd.getAdLogo())//logo
                            .sourceIcon(torchSemiNativeAd.getAdSourceIcon())//广告来源icon
                            .sourceId(torchSemiNativeAd.getAdSourceId())//广告来源id
                            .provider("360")//服务提供商
                            .actionType(torchSemiNativeAd.getActionType())//广告点击类型
                            .buttonText(torchSemiNativeAd.getButtonText())
                            .img(torchSemiNativeAd.getContentImg())
                            .description(torchSemiNativeAd.getDescription())
                            .imgHeight(torchSemiNativeAd.getImageHeight())
                            .imgWidth(torchSemiNativeAd.getImageWidth())
                            .imgs(torchSemiNativeAd.getImageList())
                            .title(torchSemiNativeAd.getTitle())
                            .showMode(torchSemiNativeAd.getShowMode())
                            .dcloudAdpid(dcloudAdid)
                            .adpid(adpid)
                            .build());
                }
                mNativeAdEntryList.addAll(entries);
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < entries.size(); i++) {
                    JSONObject obj = entries.get(i).getJSONObject();
                    jsonArray.put(obj);
                }
                mAdStutus = 1;
                set360Status(2);
                if (listener != null) listener.success(jsonArray, "360");
            }

            @Override
            public void onAdLoadFailed(int code, String message) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("code", code);
                    jsonObject.put("message", message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mAdStutus = -1;
                set360Status(3);

                if (listener != null) listener.fail(jsonObject, "360");
            }
        }, torchAdSpace);
        mTorchSemiNativeAdLoader.loadAds();
    }

    @Override
    public IADFlowView createADFlowView(AdFlowView flowView, String adpid, String dcloudAdpid) {
        return new AD360FlowView(flowView, adpid, dcloudAdpid);
    }

    /**
     * An absent __id returns without any change. Only mAdList is touched, and the matching entry
     * in mNativeAdEntryList stays in place.
     */
    @Override
    public void releaseAdData(JSONObject nativeAd, AdFlowView adFlowView) {
        int __id = nativeAd.optInt("__id", -1);
        if (__id == -1) return;
        for (Object obj : mAdList) {
            // An ad still shown by the given flow view is kept. Only the first other object with
            // the same id is removed, and the loop breaks right after that removal so the foreach
            // iterator is not advanced past a modification.
            if (obj.hashCode() == __id && (adFlowView == null || adFlowView.getChildView() == null || !obj.equals(adFlowView.getChildView().getADData()))) {
                mAdList.remove(obj);
                break;
            }
        }
    }

    @Override
    public float getTopHeight(Context context, Object adData) {
        return HeightUtil.getTopHeight(context, adData);
    }

    @Override
    public float getTotalHeight(Context context, Object adData, int adImageWidth) {
        return HeightUtil.getTotalHeight(context, adData, adImageWidth);
    }

    /**
     * HeightUtil takes the ad data before the width, which is the reverse of this method's
     * parameter order.
     */
    @Override
    public float getContentHeight(Context context, int adImageWidth, Object adData) {
        return HeightUtil.getContentHeight(context, adData, adImageWidth);
    }

    @Override
    public float getBottomHeight(Context context) {
        return HeightUtil.getBottomHeight(context);
    }

    /**
     * Closes or destroys every loaded ad according to its type, and also destroys the loader of
     * that type. Afterwards only the ad shown in the view's child is removed from mAdList, matched
     * by identity, along with its entry in mNativeAdEntryList, matched by hashCode. The other ads
     * stay listed. parentNativeView must be an AdFlowView with a child view, otherwise the cast or
     * call throws.
     */
    @Override
    public void cleanAdData(NativeView parentNativeView) {
        if (mAdList != null) {
            for (int i = 0; i < mAdList.size(); i++) {
                Object obj = mAdList.get(i);
                if (obj instanceof TorchSemiNativeAd) {
                    ((TorchSemiNativeAd) obj).onAdClosed();
                    if (mTorchSemiNativeAdLoader != null) {
                        mTorchSemiNativeAdLoader.destroy();
                    }
                } else if (obj instanceof TorchExpressAd) {
                    ((TorchExpressAd) obj).destroy();
                    if (mTorchExpressAdLoader != null) {
                        mTorchExpressAdLoader.destroy();
                    }
                }
            }
        }
        Object adData = ((AdFlowView) parentNativeView).getChildView().getADData();
        for (int i = 0; i < mAdList.size(); i++) {
            if (adData == mAdList.get(i)) {
                mAdList.remove(adData);
                break;
            }
        }
        for (int i = 0; i < mNativeAdEntryList.size(); i++) {
            if (mNativeAdEntryList.get(i) instanceof SemiNativeAdEntry) {
                if (adData.hashCode() == mNativeAdEntryList.get(i).get__id()) {
                    mNativeAdEntryList.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * The lookup is linear, and the first ad whose hashCode equals the given id wins. Unboxing
     * throws if id is null.
     */
    public static Object getTorchSemiNativeAdById(Integer id) {
        for (int i = 0; i < mAdList.size(); i++) {
            if (mAdList.get(i).hashCode() == id) {
                return mAdList.get(i);
            }
        }
        return null;
    }

    /**
     * Builds a map from the first entry whose id equals __id, and returns null when __id is absent
     * or unmatched. For example, an entry built with adpid "a" and dcloud adpid "b" yields
     * {adid_ad=a, adid_dcloud=b}.
     */
    public static Map getAdpIdMap(JSONObject obj) {
        int __id = obj.optInt("__id", -1);
        if (__id == -1) return null;
        Iterator iterator = mNativeAdEntryList.iterator();
        while (iterator.hasNext()) {
            SemiNativeAdEntry adEntry = (SemiNativeAdEntry) iterator.next();
            if (adEntry.get__id() == __id) {
                Map map = new HashMap<String, String>();
                map.put("adid_ad", adEntry.getAdpid());
                map.put("adid_dcloud", adEntry.getDcloudAdpid());
                return map;
            }
        }
        return null;
    }
}
