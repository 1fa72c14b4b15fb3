// Stand-in for the Torch SDK's express ad loader: it serves ApiExpressActAdapter ads from TorchAd's inventory.
package com.ak.torch.core.loader.express;

import com.ak.torch.base.listener.TorchAdLoaderListener;
import com.ak.torch.core.ad.TorchExpressAd;
import com.ak.torch.shell.TorchAd;

import java.util.List;

public class TorchExpressAdLoader {
    private final TorchAdLoaderListener<List<TorchExpressAd>> listener;
    private final int count;

    public TorchExpressAdLoader(TorchAdLoaderListener<List<TorchExpressAd>> listener, int count) {
        this.listener = listener;
        this.count = count;
    }

    public void loadAds() {
        List<TorchExpressAd> ads = TorchAd.take(TorchExpressAd.class, count);
        if (ads.isEmpty()) {
            listener.onAdLoadFailed(TorchAd.NO_AD, "no ad");
        } else {
            listener.onAdLoadSuccess(ads);
        }
    }

    public void destroy() {
    }
}
