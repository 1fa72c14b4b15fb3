// Stand-in for the Torch SDK's rewarded video loader: it serves a TorchRewardVideoAd from TorchAd's inventory.
package com.ak.torch.core.loader.view.reward;

import com.ak.torch.base.listener.TorchAdRewordLoaderListener;
import com.ak.torch.core.ad.TorchRewardVideoAd;
import com.ak.torch.shell.TorchAd;

import java.util.List;

public class TorchRewardVideoAdLoader {
    private final TorchAdRewordLoaderListener listener;

    public TorchRewardVideoAdLoader(TorchAdRewordLoaderListener listener) {
        this.listener = listener;
    }

    /** 0 landscape, 1 portrait; the stand-in's video has no orientation. */
    public void setScreenOrientation(int orientation) {
    }

    public void loadAds() {
        List<TorchRewardVideoAd> ads = TorchAd.take(TorchRewardVideoAd.class, 1);
        if (ads.isEmpty()) {
            listener.onAdLoadFailed(TorchAd.NO_AD, "no ad");
        } else {
            listener.onAdLoadSuccess(ads.get(0));
            listener.onAdCached(ads.get(0));
        }
    }

    public void destroy() {
    }
}
