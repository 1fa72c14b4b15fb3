// Stand-in for the Torch SDK's semi-native ad loader: it serves ApiSemiNativeActAdapter ads from TorchAd's inventory.
package com.ak.torch.core.loader.semi;

import com.ak.torch.base.listener.TorchAdLoaderListener;
import com.ak.torch.core.ad.TorchSemiNativeAd;
import com.ak.torch.shell.TorchAd;

import java.util.List;

public class TorchSemiNativeAdLoader {
    private final TorchAdLoaderListener<List<TorchSemiNativeAd>> listener;
    private final int count;

    public TorchSemiNativeAdLoader(TorchAdLoaderListener<List<TorchSemiNativeAd>> listener, int count) {
        this.listener = listener;
        this.count = count;
    }

    public void loadAds() {
        List<TorchSemiNativeAd> ads = TorchAd.take(TorchSemiNativeAd.class, count);
        if (ads.isEmpty()) {
            listener.onAdLoadFailed(TorchAd.NO_AD, "no ad");
        } else {
            listener.onAdLoadSuccess(ads);
        }
    }

    public void destroy() {
    }
}
