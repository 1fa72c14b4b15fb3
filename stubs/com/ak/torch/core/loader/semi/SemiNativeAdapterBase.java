// Stand-in for the Torch SDK's base of a semi-native ad that a plug-in serves from its network's ad T.
package com.ak.torch.core.loader.semi;

import android.app.Activity;
import android.view.View;

import com.ak.torch.base.bean.AdInfo;
import com.ak.torch.comm.semi.ApiSemiNativeActAdapter;
import com.ak.torch.core.loader.TorchVideoOption;
import com.ak.torch.core.view.TorchNativeRootView;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class SemiNativeAdapterBase<T> extends ApiSemiNativeActAdapter {
    protected T nativeAdData;
    protected AdInfo adInfo;
    protected WeakReference<Activity> activityRef;

    public SemiNativeAdapterBase(AdInfo adInfo, WeakReference<Activity> activityRef, T nativeAdData, TorchVideoOption videoOption) {
        this.adInfo = adInfo;
        this.activityRef = activityRef;
        this.nativeAdData = nativeAdData;
        this.videoOption = videoOption;
    }

    /** The plug-in's network takes the clicks; Torch keeps the root view. */
    @Override
    public void bindAdToView(TorchNativeRootView rootView, List<View> clickViews) {
        this.rootView = rootView;
    }

    public abstract void onActivityResumed(Activity activity);

    public abstract void onActivityDestroyed();

    protected void notifyVideoStart() {
        if (videoListener != null) videoListener.onVideoStart(this);
    }

    protected void notifyVideoPause() {
        if (videoListener != null) videoListener.onVideoPaused(this);
    }

    protected void notifyVideoResume() {
        if (videoListener != null) videoListener.onVideoContinue(this);
    }

    protected void notifyVideoComplete() {
        if (videoListener != null) videoListener.onVideoCompleted(this);
    }

    protected void notifyVideoError(int code, String message) {
        if (videoListener != null) videoListener.onVideoError(this, code, message);
    }
}
