// Stand-in for the CSJ SDK's rewarded video ad; a test or start makes one and adds it with TTAdSdk.addAd.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

/** Events: showRewardVideoAd, then click, complete and close, called by a test or start. */
public class TTRewardVideoAd {
    private RewardAdInteractionListener listener;

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        if (listener != null) listener.onAdShow();
    }

    public void click() {
        if (listener != null) listener.onAdVideoBarClick();
    }

    /** The video plays to its end and the reward is verified. */
    public void complete() {
        if (listener != null) {
            listener.onVideoComplete();
            // Amount and name are fixed here; the real SDK passes the slot's configured reward.
            listener.onRewardVerify(true, 1, "");
        }
    }

    public void close() {
        if (listener != null) listener.onAdClose();
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onRewardVerify(boolean verified, int amount, String name);
    }
}
