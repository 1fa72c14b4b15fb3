// Stand-in for the CSJ SDK's feed (custom-rendered) ad; a test or start makes one and adds it with TTAdSdk.addAd.
package com.bytedance.sdk.openadsdk;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Events: show() shows the ad, a click on a registered view clicks it, setDownloadStatus moves its
 * download; the listeners hear of each.
 */
public class TTFeedAd implements TTNativeAd {
    private final int imageMode;
    private final int interactionType;
    private final String title;
    private final String description;
    private final String buttonText;
    private final List<TTImage> imageList;
    private AdInteractionListener listener;
    private TTAppDownloadListener downloadListener;
    private int downloadStatus;

    /** imageMode: 2 small image, 3 large image, 4 group of three, 5 video; interactionType 4 makes a download ad. */
    public TTFeedAd(int imageMode, int interactionType, String title, String description, String buttonText, List<TTImage> imageList) {
        this.imageMode = imageMode;
        this.interactionType = interactionType;
        this.title = title;
        this.description = description;
        this.buttonText = buttonText;
        this.imageList = imageList;
    }

    public int getImageMode() {
        return imageMode;
    }

    public int getInteractionType() {
        return interactionType;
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

    public List<TTImage> getImageList() {
        return imageList;
    }

    /** The stand-in plays no video. */
    public View getAdView() {
        return null;
    }

    /** A click on a view in clickViews is onAdClicked, on one in creativeViews onAdCreativeClick (both if in both). */
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews, AdInteractionListener listener) {
        // Unlike the real SDK, no exposure is detected here: onAdShow comes only from show().
        this.listener = listener;
        List<View> views = new ArrayList<>(clickViews);
        views.addAll(creativeViews);
        for (View view : views) {
            view.setOnClickListener(v -> {
                if (clickViews.contains(v)) listener.onAdClicked(v, this);
                if (creativeViews.contains(v)) listener.onAdCreativeClick(v, this);
            });
        }
    }

    /** The ad is seen; a test or start calls it. */
    public void show() {
        if (listener != null) listener.onAdShow(this);
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        downloadListener = listener;
    }

    public DownloadStatusController getDownloadStatusController() {
        return () -> setDownloadStatus(downloadStatus == 1 ? 2 : 1);
    }

    /**
     * The download reaches the status (0 idle, 1 active, 2 paused, 3 finished, 4 failed,
     * 6 installed) and the listener hears of it; a test or start calls it.
     */
    public void setDownloadStatus(int status) {
        downloadStatus = status;
        if (downloadListener == null) return;
        // Byte counts are always 0 and the file name empty here, unlike the real SDK, which
        // reports the download's progress.
        switch (status) {
            case 0:
                downloadListener.onIdle();
                break;
            case 1:
                downloadListener.onDownloadActive(0, 0, "", title);
                break;
            case 2:
                downloadListener.onDownloadPaused(0, 0, "", title);
                break;
            case 3:
                downloadListener.onDownloadFinished(0, "", title);
                break;
            case 4:
                downloadListener.onDownloadFailed(0, 0, "", title);
                break;
            case 6:
                downloadListener.onInstalled("", title);
                break;
        }
    }
}
