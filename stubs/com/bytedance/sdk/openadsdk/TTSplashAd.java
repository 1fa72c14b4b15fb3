// Stand-in for the CSJ SDK's splash ad; a test or start makes one and adds it with TTAdSdk.addAd.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/** Events: show, skip and timeOver, and a click on getSplashView(). It is not a download ad. */
public class TTSplashAd {
    private final FrameLayout splashView;
    private AdInteractionListener listener;

    public TTSplashAd(Context context) {
        splashView = new FrameLayout(context);
        splashView.setOnClickListener(v -> {
            if (listener != null) listener.onAdClicked(v, getInteractionType());
        });
    }

    public View getSplashView() {
        return splashView;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    /** 4 would be a download ad. */
    public int getInteractionType() {
        return 2;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public void show() {
        if (listener != null) listener.onAdShow(splashView, getInteractionType());
    }

    public void skip() {
        if (listener != null) listener.onAdSkip();
    }

    public void timeOver() {
        if (listener != null) listener.onAdTimeOver();
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
