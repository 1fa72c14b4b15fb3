// Stand-in for the Torch SDK's rendered splash loader: it shows a TorchNativeSplashAd from TorchAd's inventory in the view group.
package com.ak.torch.core.loader.splash;

import android.view.ViewGroup;

import com.ak.torch.base.listener.TorchAdViewLoaderListener;
import com.ak.torch.core.ad.TorchNativeSplashAd;
import com.ak.torch.shell.TorchAd;

import java.util.List;

public class TorchRenderSplashAdLoader {
    private final TorchAdViewLoaderListener listener;
    private ViewGroup group;

    public TorchRenderSplashAdLoader(TorchAdViewLoaderListener listener) {
        this.listener = listener;
    }

    public void setAdViewGroup(ViewGroup group) {
        this.group = group;
    }

    public void loadAds() {
        List<TorchNativeSplashAd> ads = TorchAd.take(TorchNativeSplashAd.class, 1);
        if (ads.isEmpty()) {
            listener.onAdLoadFailed(TorchAd.NO_AD, "no ad");
        } else {
            ads.get(0).showIn(group, listener);
            listener.onAdLoadSuccess("torch");
        }
    }
}
