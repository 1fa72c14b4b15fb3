// Stand-in for the Torch SDK's listener of a download ad's app download.
package com.ak.torch.common.presenter;

public interface TorchDownloadListener<T> {
    void onDownloadStart(T ad);

    void onDownloadProgress(T ad, int progress);

    void onDownloadCompleted(T ad);

    void onDownloadFailed(T ad);

    void onDownloadCanceled(T ad);

    void onDownloadPaused(T ad);

    void onDownloadContinued(T ad);

    void onInstallCompleted(T ad, String packageName);
}
