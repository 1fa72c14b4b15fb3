// Stand-in for the Torch SDK's semi-native ad; a test or start makes one and adds it with TorchAd.addAd.
package com.ak.torch.comm.semi;

import android.view.View;

import com.ak.torch.base.bean.TorchAdBean;
import com.ak.torch.common.presenter.TorchDownloadListener;
import com.ak.torch.common.presenter.TorchEventListener;
import com.ak.torch.common.presenter.TorchVideoListener;
import com.ak.torch.core.ad.TorchSemiNativeAd;
import com.ak.torch.core.loader.TorchVideoOption;
import com.ak.torch.core.view.TorchNativeMediaView;
import com.ak.torch.core.view.TorchNativeRootView;

import java.util.ArrayList;
import java.util.List;

/**
 * Events: onAdShow(view) shows the ad, a click on a bound view clicks it, setAPPStatus moves its
 * download; the listeners hear of each.
 */
public class ApiSemiNativeActAdapter implements TorchSemiNativeAd {
    protected TorchNativeRootView rootView;
    protected TorchVideoOption videoOption;
    protected TorchEventListener<ApiSemiNativeActAdapter> interactionListener;
    protected TorchDownloadListener<ApiSemiNativeActAdapter> downloadListener;
    protected TorchVideoListener<ApiSemiNativeActAdapter> videoListener;
    private int showMode, actionType, imageWidth, imageHeight, appStatus;
    private String title, description, buttonText, contentImg;

    protected ApiSemiNativeActAdapter() {
    }

    /** showMode: 10 large image, 13 video; actionType 2 makes a download ad. */
    public ApiSemiNativeActAdapter(int showMode, int actionType, String title, String description, String buttonText,
                                   String contentImg, int imageWidth, int imageHeight) {
        this.showMode = showMode;
        this.actionType = actionType;
        this.title = title;
        this.description = description;
        this.buttonText = buttonText;
        this.contentImg = contentImg;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    public int getShowMode() {
        return showMode;
    }

    public int getActionType() {
        return actionType;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getContentImg() {
        return contentImg;
    }

    public List<String> getImageList() {
        List<String> list = new ArrayList<>();
        if (contentImg != null) list.add(contentImg);
        return list;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public int getAPPStatus() {
        return appStatus;
    }

    public String getAdLogo() {
        return null;
    }

    public String getAdSourceIcon() {
        return null;
    }

    public int getAdSourceId() {
        return 0;
    }

    public String getAdSourceName() {
        return null;
    }

    /** The ad's eCPM. */
    public int getZjs() {
        return 0;
    }

    public TorchAdBean getTk() {
        return null;
    }

    public void setEventListener(TorchEventListener listener) {
        interactionListener = listener;
    }

    public void setDownloadListener(TorchDownloadListener listener) {
        downloadListener = listener;
    }

    public void setVideoListener(TorchVideoListener listener) {
        videoListener = listener;
    }

    public void setVideoOption(TorchVideoOption option) {
        videoOption = option;
    }

    /** A click on any of the views is a click on the ad's creative. */
    public void bindAdToView(TorchNativeRootView rootView, List<View> clickViews) {
        this.rootView = rootView;
        for (View view : clickViews) {
            view.setOnClickListener(v -> {
                if (interactionListener != null) {
                    interactionListener.onAdClick(this);
                    interactionListener.onAdCreativeClick(this);
                }
            });
        }
    }

    public void bindAdToView(TorchNativeRootView rootView, List<View> clickViews, List<View> creativeViews) {
        List<View> views = new ArrayList<>(clickViews);
        views.addAll(creativeViews);
        bindAdToView(rootView, views);
    }

    /** The stand-in plays no video. */
    public void bindMediaView(TorchNativeMediaView mediaView) {
    }

    public void onAdClosed() {
    }

    /** Torch calls it when the bound view is seen; a test or start calls it to show the ad. */
    public void onAdShow(View view) {
        if (interactionListener != null) interactionListener.onAdShow(this);
    }

    /** The download button: starts or continues the download, or pauses it. */
    public void changeDownloadStatus() {
        setAPPStatus(appStatus == 1 ? 2 : 1);
    }

    /** The download reaches the status (see getAPPStatus) and the listener hears of it; a test or start calls it. */
    public void setAPPStatus(int status) {
        int old = appStatus;
        appStatus = status;
        if (downloadListener == null) return;
        switch (status) {
            case 1:
                if (old == 2) downloadListener.onDownloadContinued(this);
                else downloadListener.onDownloadStart(this);
                break;
            case 2:
                downloadListener.onDownloadPaused(this);
                break;
            case 3:
                downloadListener.onDownloadCompleted(this);
                break;
            case 4:
                downloadListener.onDownloadFailed(this);
                break;
            case 5:
                downloadListener.onDownloadCanceled(this);
                break;
            case 6:
                downloadListener.onInstallCompleted(this, "");
                break;
        }
    }
}
