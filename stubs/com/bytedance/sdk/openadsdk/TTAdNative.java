// Stand-in for the CSJ SDK's ad loader: loads answer at once from TTAdSdk's inventory, or with the no-fill error.
package com.bytedance.sdk.openadsdk;

import java.util.List;

/**
 * Loads here answer at once from TTAdSdk's inventory, whatever the slot's code id, while CSJ's
 * loader requests its ads over the network.
 */
public class TTAdNative {
    /** The no-fill error. */
    public static final int NO_AD = 20001;

    /**
     * Here the timeout is ignored and onTimeout never fires, unlike CSJ.
     */
    public void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeout) {
        List<TTSplashAd> ads = TTAdSdk.take(TTSplashAd.class, 1);
        if (ads.isEmpty()) listener.onError(NO_AD, "no ad");
        else listener.onSplashAdLoad(ads.get(0));
    }

    public void loadFeedAd(AdSlot slot, FeedAdListener listener) {
        List<TTFeedAd> ads = TTAdSdk.take(TTFeedAd.class, slot.adCount);
        if (ads.isEmpty()) listener.onError(NO_AD, "no ad");
        else listener.onFeedAdLoad(ads);
    }

    public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        List<TTNativeExpressAd> ads = TTAdSdk.take(TTNativeExpressAd.class, slot.adCount);
        if (ads.isEmpty()) listener.onError(NO_AD, "no ad");
        else listener.onNativeExpressAdLoad(ads);
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        List<TTRewardVideoAd> ads = TTAdSdk.take(TTRewardVideoAd.class, 1);
        if (ads.isEmpty()) listener.onError(NO_AD, "no ad");
        else listener.onRewardVideoAdLoad(ads.get(0));
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);
    }
}
