// Stand-in for the Torch SDK's splash ad; a test or start makes one and adds it with TorchAd.addAd for the render splash loader.
package com.ak.torch.core.ad;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import com.ak.torch.base.listener.TorchAdViewLoaderListener;

public class TorchNativeSplashAd {
    private TorchAdViewLoaderListener listener;

    /** Called by the render splash loader: the ad's view fills the group, and a click on it is the ad's click. */
    public void showIn(ViewGroup group, TorchAdViewLoaderListener listener) {
        this.listener = listener;
        View view = new View(group.getContext());
        view.setOnClickListener(v -> onAdClick(null, v, null, null));
        group.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public boolean hasVideo() {
        return false;
    }

    public void onAdClick(Activity activity, View view, Point down, Point up) {
        if (listener != null) listener.onAdClick();
    }

    /** The splash is seen; a test or start calls it. */
    public void show() {
        if (listener != null) listener.onAdShow();
    }

    /** The splash is skipped or its time is over; a test or start calls it. */
    public void close() {
        if (listener != null) listener.onAdClose();
    }
}
