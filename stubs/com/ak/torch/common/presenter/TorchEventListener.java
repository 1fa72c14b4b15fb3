// Stand-in for the Torch SDK's listener of a semi-native ad's show and clicks.
package com.ak.torch.common.presenter;

public interface TorchEventListener<T> {
    void onAdShow(T ad);

    void onAdClick(T ad);

    void onAdCreativeClick(T ad);
}
