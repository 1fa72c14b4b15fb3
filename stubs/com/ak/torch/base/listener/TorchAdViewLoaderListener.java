// Stand-in for the Torch SDK's listener of a rendered (splash) ad.
package com.ak.torch.base.listener;

public interface TorchAdViewLoaderListener {
    void onAdLoadSuccess(String channelId);

    void onAdLoadFailed(int code, String message);

    void onAdShow();

    void onAdClose();

    void onAdClick();
}
