// Stand-in for the Torch SDK's listener of a semi-native ad's video.
package com.ak.torch.common.presenter;

public interface TorchVideoListener<T> {
    void onVideoLoad(T ad);

    void onVideoError(T ad, int code, String message);

    void onVideoStart(T ad);

    void onVideoPaused(T ad);

    void onVideoContinue(T ad);

    void onVideoCompleted(T ad);
}
