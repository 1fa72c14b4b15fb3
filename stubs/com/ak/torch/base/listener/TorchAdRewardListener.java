// Stand-in for the Torch SDK's listener of a rewarded video's events.
package com.ak.torch.base.listener;

public interface TorchAdRewardListener {
    void onAdShow();

    void onAdClick();

    void onVideoComplete();

    void onAdClose();

    void onReward();
}
