// Stand-in for the Torch SDK's rewarded video ad; a test or start makes one and adds it with TorchAd.addAd.
package com.ak.torch.core.ad;

import com.ak.torch.base.listener.TorchAdRewardListener;

public class TorchRewardVideoAd {
    private TorchAdRewardListener listener;
    private boolean shown;

    public void setRewardAdListener(TorchAdRewardListener listener) {
        this.listener = listener;
    }

    /** Ready until it is shown. */
    public boolean isReady() {
        return !shown;
    }

    public void show() {
        shown = true;
        if (listener != null) listener.onAdShow();
    }

    /** The viewer clicks the video; a test or start calls it. */
    public void click() {
        if (listener != null) listener.onAdClick();
    }

    /** The video plays to its end and earns the reward; a test or start calls it. */
    public void complete() {
        if (listener != null) {
            listener.onVideoComplete();
            listener.onReward();
        }
    }

    /** The viewer closes the video; a test or start calls it. */
    public void close() {
        if (listener != null) listener.onAdClose();
    }
}
