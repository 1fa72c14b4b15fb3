// Stand-in for the CSJ ad SDK's entry; a test or start fills its inventory with addAd, and TTAdNative's loads serve from it.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TTAdSdk {
    private static final List<Object> inventory = new ArrayList<>();
    private static final TTAdManager manager = new TTAdManager();

    /** Adds an ad for the next load of its kind: TTFeedAd, TTNativeExpressAd, TTRewardVideoAd or TTSplashAd. */
    public static synchronized void addAd(Object ad) {
        inventory.add(ad);
    }

    /** Takes up to max ads of the kind out of the inventory. */
    static synchronized <T> List<T> take(Class<T> kind, int max) {
        List<T> ads = new ArrayList<>();
        for (Iterator<Object> it = inventory.iterator(); it.hasNext() && ads.size() < max; ) {
            Object ad = it.next();
            if (kind.isInstance(ad)) {
                ads.add(kind.cast(ad));
                it.remove();
            }
        }
        return ads;
    }

    /** The stand-in needs no set-up. */
    public static void init(Context context, TTAdConfig config) {
    }

    public static TTAdManager getAdManager() {
        return manager;
    }
}
