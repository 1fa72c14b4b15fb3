// Stand-in for the Torch SDK's listener of a rewarded video load (the ad is a TorchRewardVideoAd).
package com.ak.torch.base.listener;

public interface TorchAdRewordLoaderListener {
    void onAdLoadSuccess(Object ad);

    void onAdCached(Object ad);

    void onAdLoadFailed(int code, String message);
}
