// Stand-in for the Torch ad SDK's entry; a test or start fills its inventory with addAd, and its loaders serve from it.
package com.ak.torch.shell;

import android.app.Activity;
import android.content.Context;

import com.ak.base.app.AppContext;
import com.ak.torch.base.bean.ExpressAdSize;
import com.ak.torch.base.listener.TorchAdLoaderListener;
import com.ak.torch.base.listener.TorchAdRewordLoaderListener;
import com.ak.torch.base.listener.TorchAdViewLoaderListener;
import com.ak.torch.core.ad.TorchExpressAd;
import com.ak.torch.core.ad.TorchSemiNativeAd;
import com.ak.torch.core.loader.express.TorchExpressAdLoader;
import com.ak.torch.core.loader.semi.TorchSemiNativeAdLoader;
import com.ak.torch.core.loader.splash.TorchRenderSplashAdLoader;
import com.ak.torch.core.loader.view.reward.TorchRewardVideoAdLoader;
import com.ak.torch.shell.base.TorchAdSpace;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TorchAd {
    /** The no-fill error a load answers when the inventory has no ad of its kind. */
    public static final int NO_AD = 11010000;
    private static final List<Object> inventory = new ArrayList<>();

    /** Adds an ad for the next load of its kind: ApiExpressActAdapter, ApiSemiNativeActAdapter, TorchRewardVideoAd or TorchNativeSplashAd. */
    public static synchronized void addAd(Object ad) {
        inventory.add(ad);
    }

    /** Takes up to max ads of the kind out of the inventory, for the loaders. */
    public static synchronized <T> List<T> take(Class<T> kind, int max) {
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

    public static void initSdk(Context context, String appKey, boolean debug, boolean debugLog) {
        AppContext.setContext(context.getApplicationContext());
    }

    public static TorchRewardVideoAdLoader getRewardVideoAdLoader(Activity activity, TorchAdSpace space, TorchAdRewordLoaderListener listener) {
        return new TorchRewardVideoAdLoader(listener);
    }

    public static TorchExpressAdLoader getExpressAdLoader(Activity activity, TorchAdSpace space, ExpressAdSize size, TorchAdLoaderListener<List<TorchExpressAd>> listener) {
        return new TorchExpressAdLoader(listener, space.getAdNum());
    }

    public static TorchSemiNativeAdLoader getSemiNativeAdLoader(Activity activity, TorchAdLoaderListener<List<TorchSemiNativeAd>> listener, TorchAdSpace space) {
        return new TorchSemiNativeAdLoader(listener, space.getAdNum());
    }

    public static TorchRenderSplashAdLoader getRenderSplashAdLoader(Activity activity, TorchAdSpace space, TorchAdViewLoaderListener listener) {
        return new TorchRenderSplashAdLoader(listener);
    }
}
