// Stand-in for the Torch SDK's semi-native (custom-rendered) ad.
package com.ak.torch.core.ad;

import android.view.View;

import com.ak.torch.common.presenter.TorchDownloadListener;
import com.ak.torch.common.presenter.TorchEventListener;
import com.ak.torch.common.presenter.TorchVideoListener;
import com.ak.torch.core.loader.TorchVideoOption;
import com.ak.torch.core.view.TorchNativeMediaView;
import com.ak.torch.core.view.TorchNativeRootView;

import java.util.List;

public interface TorchSemiNativeAd {
    String getAdLogo();

    String getAdSourceIcon();

    int getAdSourceId();

    /** 2 for a download ad. */
    int getActionType();

    String getButtonText();

    String getContentImg();

    String getDescription();

    int getImageWidth();

    int getImageHeight();

    List<String> getImageList();

    String getTitle();

    /** 10 large image, 11 small image, 12 group of images, 13 video. */
    int getShowMode();

    /** 0 idle, 1 downloading, 2 paused, 3 downloaded, 4 failed, 5 cancelled, 6 installed, 7 update. */
    int getAPPStatus();

    void onAdClosed();

    void changeDownloadStatus();

    void bindAdToView(TorchNativeRootView rootView, List<View> clickViews);

    void bindMediaView(TorchNativeMediaView mediaView);

    void setEventListener(TorchEventListener listener);

    void setDownloadListener(TorchDownloadListener listener);

    void setVideoListener(TorchVideoListener listener);

    void setVideoOption(TorchVideoOption option);
}
