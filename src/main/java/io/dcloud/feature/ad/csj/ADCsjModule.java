/*
 * Loads CSJ feed ads and rewarded video through the CSJ SDK. Loaded feed ads are kept in two
 * static lists that every instance shares: mAdList holds the SDK ad objects and mNativeAdEntryList
 * holds their page-facing entries. Both are matched by the ad object's hashCode, which the page
 * gets back as __id. getADs takes either the custom TTFeedAd path or the template
 * TTNativeExpressAd path, and each path ends in onAdsLoaded or onAdsError, which set the status
 * fields and then call the listener. findADs, getAdpIdMap, releaseAdData and cleanAdData later
 * find or drop ads by that __id. Rewarded video keeps one ad at a time: loadReward must report
 * load before showReward can play it.
 */
package io.dcloud.feature.ad.csj;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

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
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The CSJ provider: feed ads (template TTNativeExpressAd, custom TTFeedAd) and rewarded video.
 */
public class ADCsjModule extends IADBaseModule {
    private String TAG = "ADCsjModule";
    /**
     * Raw List, because it holds both TTFeedAd and TTNativeExpressAd objects; getTTFeedAdById
     * searches it by hashCode.
     */
    private static List mAdList = new ArrayList();
    /**
     * Entries built from the ads in mAdList, matched to them by __id; getAdpIdMap reads the adpid
     * pair from here.
     */
    private static List<SemiNativeAdEntry> mNativeAdEntryList = new ArrayList();
    /**
     * Null until onRewardVideoAdLoad runs, and again after loadReward or destroyReward.
     */
    private TTRewardVideoAd mRewardVideoAd;
    /**
     * These four fields are replaced by each loadReward call, and the SDK callbacks read the
     * fields rather than the call's arguments, so callbacks report to whichever load came last.
     */
    private RewardResultListener mRewardResultListener;
    private String mDcloudAdidUseByReward;
    private String mAdpidUseByReward;
    private Activity mActivityUseByReward;
    /**
     * Set by onVideoComplete and passed to close, so the page learns whether the video played to
     * its end; load, show and destroy reset it.
     */
    private boolean mIsVideoEnded;

    public ADCsjModule() {
        // AD_TAG is the provider key for the configuration lookups, the entries' provider and the
        // platform given to the listeners.
        AD_TAG = "csj";
    }

    /**
     * Reads the app key and initialises the SDK once per process, with the splash handler's
     * configuration and flag.
     */
    private TTAdNative createAdNative(Context context) {
        // The key comes from the cached configuration's appkeys entry for csj, else from the
        // meta-data UNIAD_CSJ_APPID, and it is read again on every call.
        mAppKey = AdSplashUtil.getAppKey("UNIAD_CSJ_APPID", AD_TAG);
        // AdCsjHandler.mInit is shared with the splash handler, so whichever side comes first
        // initialises the SDK; with no key the SDK is not initialised here.
        if (!AdCsjHandler.mInit && !TextUtils.isEmpty(mAppKey)) {
            AdCsjHandler.AD_APP_KEY = mAppKey;
            TTAdSdk.init(context, AdCsjHandler.buildConfig(context));
            AdCsjHandler.mInit = true;
        }
        return TTAdSdk.getAdManager().createAdNative(context);
    }

    @Override
    public void getADs(IApp app, Activity activity, final String adpid, final String dcloudAdid, int count, String adType, String width, final ADsRequestResultListener listener) {
        // An empty adpid fails with an empty JSON object and leaves both status fields as they
        // were.
        if (TextUtils.isEmpty(adpid)) {
            listener.fail(new JSONObject(), AD_TAG);
            return;
        }
        // Marks the request as loading before the SDK is asked.
        setCsjStatus(0);
        TTAdNative adNative = createAdNative(activity);
        // The builder is shared by both paths: the custom path builds it as it is, and the
        // template path adds an express size first.
        AdSlot.Builder slot = new AdSlot.Builder().setCodeId(adpid).setSupportDeepLink(true).setImageAcceptedSize(640, 320).setAdCount(count);
        // Only "custom" takes the TTFeedAd path; any other type, including null, takes the
        // template path.
        if ("custom".equals(adType)) {
            adNative.loadFeedAd(slot.build(), new TTAdNative.FeedAdListener() {
                @Override
                public void onError(int code, String message) {
                    onAdsError(code, message, listener);
                }

                @Override
                public void onFeedAdLoad(List<TTFeedAd> ads) {
                    List<SemiNativeAdEntry> entryList = new ArrayList<>();
                    for (TTFeedAd ad : ads) {
                        // __id is the ad object's hashCode, the value findADs and getAdpIdMap use
                        // to find this ad later.
                        SemiNativeAdEntry.Builder builder = new SemiNativeAdEntry.Builder().__id(ad.hashCode())
                                .provider(AD_TAG)
                                .adpid(adpid)
                                .dcloudAdpid(dcloudAdid)
                                .actionType(ad.getInteractionType())
                                .buttonText(ad.getButtonText())
                                .description(ad.getDescription())
                                .title(ad.getTitle())
                                .showMode(ad.getImageMode());
                        // An ad with no images gets an entry with no image fields.
                        List<TTImage> images = ad.getImageList();
                        if (images != null && !images.isEmpty()) {
                            // The group mode lists its images, the others give their first one.
                            if (ad.getImageMode() == 4) {
                                List<String> urls = new ArrayList<>();
                                for (TTImage image : images) {
                                    urls.add(image.getImageUrl());
                                }
                                builder.imgs(urls);
                            } else {
                                // Only the first image's URL and size are kept for the non-group
                                // modes.
                                builder.img(images.get(0).getImageUrl())
                                        .imgWidth(images.get(0).getWidth())
                                        .imgHeight(images.get(0).getHeight());
                            }
                        }
                        entryList.add(builder.build());
                    }
                    onAdsLoaded(ads, entryList, listener);
                }
            });
        } else {//其他类型使用模板样式
            int adwidth;
            // "-1" means the full screen width in dp, for example 1080 px at density 3.0 gives
            // 360; the cast drops any fraction.
            if ("-1".equals(width)) {
                adwidth = (int) (activity.getResources().getDisplayMetrics().widthPixels / activity.getResources().getDisplayMetrics().density);
            } else {
                // Any other width is resolved against the screen width in pixels and then turned
                // into dp.
                adwidth = DensityUtils.px2dp(activity, PdrUtil.convertToScreenInt(width, activity.getResources().getDisplayMetrics().widthPixels, 0, activity.getResources().getDisplayMetrics().density));
            }
            // Height 0 lets the ad take the height its template needs.
            adNative.loadNativeExpressAd(slot.setExpressViewAcceptedSize(adwidth, 0).build(), new TTAdNative.NativeExpressAdListener() {
                @Override
                public void onError(int code, String message) {
                    onAdsError(code, message, listener);
                }

                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                    List<SemiNativeAdEntry> entryList = new ArrayList<>();
                    for (TTNativeExpressAd ad : ads) {
                        // Template entries hold only the id, provider and adpids, because the
                        // template renders its own text and images.
                        entryList.add(new SemiNativeAdEntry.Builder().__id(ad.hashCode())
                                .provider(AD_TAG)
                                .adpid(adpid)
                                .dcloudAdpid(dcloudAdid).build());
                    }
                    onAdsLoaded(ads, entryList, listener);
                }
            });
        }
    }

    /**
     * Appends to the static lists, so ads from earlier requests stay findable until they are
     * released or cleaned. Status is set before success is called, so the listener already sees
     * the loaded state; an empty ads list still counts as loaded, with an empty array.
     */
    private void onAdsLoaded(List ads, List<SemiNativeAdEntry> entryList, ADsRequestResultListener listener) {
        mAdList.addAll(ads);
        mNativeAdEntryList.addAll(entryList);
        JSONArray objArray = new JSONArray();
        for (SemiNativeAdEntry entry : entryList) {
            objArray.put(entry.getJSONObject());
        }
        mAdStutus = 1;
        setCsjStatus(2);
        listener.success(objArray, AD_TAG);
    }

    /**
     * The SDK's code and message go to the listener as {code, message}, and the status fields are
     * set to failed before fail is called.
     */
    private void onAdsError(int code, String message, ADsRequestResultListener listener) {
        Logger.d(TAG, "onError " + code + " " + message);
        JSONObject obj = new JSONObject();
        try {
            obj.put("code", code);
            obj.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mAdStutus = -1;
        setCsjStatus(3);
        listener.fail(obj, AD_TAG);
    }

    @Override
    public void loadReward(IApp app, Activity activity, String adpid, String dcloudAdid, RewardResultListener listener, JSONObject urlCallback) {
        // The state is stored before the key check, so that even the empty-key error goes through
        // mRewardResultListener.
        mActivityUseByReward = activity;
        mAdpidUseByReward = adpid;
        mDcloudAdidUseByReward = dcloudAdid;
        mRewardResultListener = listener;
        mIsVideoEnded = false;
        // Drops the earlier ad, so showReward fails until this load succeeds.
        mRewardVideoAd = null;
        // createAdNative has to run first, because it sets the mAppKey that the check below reads.
        TTAdNative adNative = createAdNative(activity);
        if (TextUtils.isEmpty(mAppKey) || TextUtils.isEmpty(adpid)) {
            // False here, whereas showReward's error passes true and the page is told at once.
            mRewardResultListener.error(-9999, "appid为空", false);
            return;
        }
        AdSlot adSlot = new AdSlot.Builder().setCodeId(adpid).setSupportDeepLink(true).setImageAcceptedSize(1080, 1920).build();
        adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Logger.d(TAG, "reward onError " + code + " " + message);
                mRewardResultListener.error(code, message, false);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                mRewardVideoAd = ad;
                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        // 40 reports the ad shown and 41 reports it clicked, using the ids stored
                        // at load time.
                        ADCsjFlowView.commitRewardData(mActivityUseByReward, 40, mAdpidUseByReward, mDcloudAdidUseByReward);
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        ADCsjFlowView.commitRewardData(mActivityUseByReward, 41, mAdpidUseByReward, mDcloudAdidUseByReward);
                    }

                    @Override
                    public void onAdClose() {
                        mRewardResultListener.close(mIsVideoEnded);
                    }

                    @Override
                    public void onVideoComplete() {
                        mIsVideoEnded = true;
                    }

                    @Override
                    public void onRewardVerify(boolean verified, int amount, String name) {
                        mRewardResultListener.verify(verified);
                    }
                });
                // load is reported only after the interaction listener is attached, so a show that
                // follows gets every callback.
                mRewardResultListener.load();
            }
        });
    }

    @Override
    public void showReward() {
        // Reset so that each showing reports its own completion to close.
        mIsVideoEnded = false;
        if (mRewardVideoAd == null) {
            mRewardResultListener.error(-9999, "成功加载广告后再进行广告展示！", true);
            return;
        }
        mRewardVideoAd.showRewardVideoAd(mActivityUseByReward);
    }

    @Override
    public void destroyReward() {
        // Only the ad is dropped; the listener and the stored ids stay until the next loadReward.
        mRewardVideoAd = null;
        mIsVideoEnded = false;
    }

    @Override
    public Object findADs(JSONObject node) {
        // A node without __id looks for -1, which matches only an ad whose hashCode is -1.
        return getTTFeedAdById(node.optInt("__id", -1));
    }

    @Override
    public Map findAdpIdMap(JSONObject node) {
        return getAdpIdMap(node);
    }

    @Override
    public IADFlowView createADFlowView(AdFlowView parentView, String adid, String dcloudId) {
        return new ADCsjFlowView(parentView, adid, dcloudId);
    }

    /** The ad is kept while the given view shows it. */
    @Override
    public void releaseAdData(JSONObject node, AdFlowView parentView) {
        Object obj = findADs(node);
        // The ad is removed from mAdList only, so its entry stays and getAdpIdMap still answers
        // for its __id.
        if (obj != null && (parentView == null || parentView.getChildView() == null || obj != parentView.getChildView().getADData())) {
            mAdList.remove(obj);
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
        // HeightUtil takes adData before width, the reverse of this method's order.
        return HeightUtil.getContentHeight(context, adData, width);
    }

    @Override
    public float getBottomHeight(Context context) {
        return HeightUtil.getBottomHeight(context);
    }

    /** Forgets the ad a destroyed view showed. */
    @Override
    public void cleanAdData(NativeView view) {
        // The view must be an AdFlowView, or the cast throws.
        IADFlowView childView = ((AdFlowView) view).getChildView();
        // A view showing another provider's ad, or no ad, is left alone.
        if (!(childView instanceof ADCsjFlowView) || childView.getADData() == null) {
            return;
        }
        Object object = childView.getADData();
        mAdList.remove(object);
        // Only the first entry with a matching id is removed, and the loop stops there because
        // removal shifts the later indices.
        for (int i = 0; i < mNativeAdEntryList.size(); i++) {
            if (object.hashCode() == mNativeAdEntryList.get(i).get__id()) {
                mNativeAdEntryList.remove(i);
                break;
            }
        }
        // For template ads the height cached for their express view is dropped too.
        if (object instanceof TTNativeExpressAd) {
            HeightUtil.removeViewHeight(((TTNativeExpressAd) object).getExpressAdView());
        }
        // Cleared last, because the steps above still read the ad through getADData.
        childView.clearNativeViewData();
    }

    /** The cached ad whose hashCode is id, or null. */
    public static Object getTTFeedAdById(Integer id) {
        // A linear search where the first match wins.
        for (int i = 0; i < mAdList.size(); i++) {
            if (mAdList.get(i).hashCode() == id) {
                return mAdList.get(i);
            }
        }
        return null;
    }

    public static Map getAdpIdMap(JSONObject node) {
        // Returns a new map on each call, or null when no entry has that __id.
        int id = node.optInt("__id", -1);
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
