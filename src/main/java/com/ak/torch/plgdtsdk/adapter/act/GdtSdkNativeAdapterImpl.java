/*
 * Adapts an SDK media ad to the TorchAdAdapter contract. Exposures and clicks go to the SDK after
 * the base class has reported them, and SDK status and pattern codes are mapped to torch codes.
 * For video ads, getVideoView returns a FrameLayout wrapping a MediaView. Attaching that wrapper
 * to a window binds and plays the video, and it registers a lifecycle callback that resumes, stops
 * or releases the video for the activity given to getVideoView. release() runs at most once:
 * either onAdClosed overload, a detach or that activity's destruction can trigger it, and it
 * undoes the registration, the view parenting and the playback.
 */
package com.ak.torch.plgdtsdk.adapter.act;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ak.base.app.AppContext;
import com.ak.base.log.AkLogger;
import com.ak.base.utils.TimeUtils;
import com.ak.torch.base.bean.TorchAdBean;
import com.ak.torch.base.context.AdContextHolder;
import com.ak.torch.common.base.ActionCallBack;
import com.ak.torch.core.adapter.TorchAdAdapter;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeMediaADData;

import java.lang.ref.WeakReference;

/**
 * Activity -> native 适配impl
 */
public class GdtSdkNativeAdapterImpl extends TorchAdAdapter {
    private VisibleView visibleView;
    private Application.ActivityLifecycleCallbacks lifeCycleCallback;
    private MediaView mediaView;
    /**
     * Set by getVideoView and held weakly so the adapter does not keep the activity alive; it
     * scopes lifecycle events and gives access to the Application for registering and
     * unregistering.
     */
    private WeakReference<Activity> activityRef;

    public GdtSdkNativeAdapterImpl(AdContextHolder.AdContext adContext, TorchAdBean adBean, NativeMediaADData mediaData, int ltOrientation) {
        super(adContext, adBean, ltOrientation);
        mediaAdData = mediaData;
    }

    public NativeMediaADData mediaAdData;

    @Override
    public boolean hasVideo() {
        // Pattern type 2 counts as video everywhere here: it gates getVideoView, playback on
        // attach, lifecycle handling and destroying the SDK data in release().
        return mediaAdData.getAdPatternType() == 2;
    }

    public boolean exposed = false;

    @Override
    public void onAdShowed(View rootView, boolean showedFromListener, int random) {
        // Before the base class reports, a click listener already set on a ViewGroup root is saved
        // through saveDevViewListener, unless its class name contains the listed package; roots
        // that are not groups skip this step.
        if (rootView instanceof ViewGroup) {
            View.OnClickListener listener = this.getListenerFromView(rootView);
            if (listener == null) {
                AkLogger.debug("DefNativeAdAdapterImpl dev listener is not exist");
            }

            if (listener != null && !listener.getClass().getName().contains("com.bytedance.sdk.openadsdk")) {
                this.saveDevViewListener((ViewGroup) rootView, listener);
                AkLogger.debug("DefNativeAdAdapterImpl save dev listener");
            }
        }

        super.onAdShowed(rootView, showedFromListener, random);

        // The SDK is told of the exposure only after the base class has reported it.
        mediaAdData.onExposured(rootView);
    }

    public boolean clicked = false;
    private long lastClickTime = 0;

    @Override
    public void onAdClick(Activity activity, View rootView, int random, ActionCallBack callBack, Point downPoint, Point upPoint) {
//        先拦截快速多次点击
        long now = TimeUtils.now();
        // A click within 2000 ms of the last accepted click is dropped without reporting or
        // forwarding. lastClickTime moves only on accepted clicks, so clicks at 0, 1500 and 2100
        // ms accept the first and the third.
        if (now - lastClickTime < 2000) {
            AkLogger.debug("GdtSDKNativeAdapterImpl onAdClick intercept plId：");
            return;
        }

        lastClickTime = now;
        super.onAdClick(activity, rootView, random, callBack, downPoint, upPoint);

        mediaAdData.onClicked(rootView);
    }

    @Override
    public int getAPPStatus() {
        int appStatus = 0;
        // Ads that are not apps return -1 before any mapping.
        if (!mediaAdData.isAPP())
            return -1;

        // SDK status flags map to torch codes as 0 to 0, 1 to 6, 2 to 7, 4 to 1, 8 to 3 and 16 to
        // 4; 32 and any unlisted value keep the initial 0.
        switch (mediaAdData.getAPPStatus()) {
            case 0:
                appStatus = 0;
                break;
            case 1:
                appStatus = 6;
                break;
            case 2:
                appStatus = 7;
                break;
            case 4:
                appStatus = 1;
                break;
            case 8:
                appStatus = 3;
                break;
            case 16:
                appStatus = 4;
                break;
            case 32:
                break;
        }
        return appStatus;
    }

    @Override
    public int getShowMode() {
        // Pattern 2 gives 13 and pattern 3 gives 12; every other pattern keeps the default 10.
        int mode = 10;
        switch (mediaAdData.getAdPatternType()) {
            case 2:
                mode = 13;
                break;
            case 3:
                mode = 12;
                break;
        }
        return mode;
    }

    @Override
    public View getVideoView(Activity activity, boolean isWifi, boolean autoPlay) {
        // Non-video ads get null and leave activityRef unchanged.
        if (!hasVideo()) return null;
        // Each call replaces the activity that scopes lifecycle events, but the views are built
        // once and reused on later calls.
        activityRef = new WeakReference<>(activity);
        if (mediaView == null) {
            // Both views are built on the application context rather than on the passed activity.
            mediaView = new MediaView(AppContext.getContext());
            visibleView = new VisibleView(AppContext.getContext());
            visibleView.addView(mediaView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return visibleView;
    }

    @Override
    public void onAdClosed(int random) {
        super.onAdClosed(random);
        release();
    }

    @Override
    public void onAdClosed(int actionType, String pId, int plTy) {
        super.onAdClosed(actionType, pId, plTy);
        release();
    }

    private boolean released;

    private void release() {
        // Several triggers can fire for the same ad (both close overloads, detach and activity
        // destruction), so the flag makes every call after the first a no-op.
        if (released) return;
        released = true;
        // Unregistering goes through the activity's Application, so it happens only while the weak
        // reference still resolves and a callback was created.
        if (activityRef != null && activityRef.get() != null && lifeCycleCallback != null) {
            activityRef.get().getApplication().unregisterActivityLifecycleCallbacks(lifeCycleCallback);
        }
        // Removing an attached wrapper from its parent fires its onDetachedFromWindow, which calls
        // release() again; because released is already set, that nested call returns at once.
        if (visibleView != null && visibleView.getParent() != null)
            ((ViewGroup) visibleView.getParent()).removeView(visibleView);

        // Playback is stopped before the SDK data is destroyed; non-video ads keep their data.
        if (hasVideo() && mediaAdData != null) {
            if (mediaAdData.isPlaying())
                mediaAdData.stop();

            mediaAdData.destroy();
        }
    }

    /**
     * A FrameLayout whose window attach and detach drive the enclosing adapter's playback and
     * release.
     */
    private class VisibleView extends FrameLayout {
        GdtSdkNativeAdapterImpl impl = GdtSdkNativeAdapterImpl.this;

        public VisibleView(Context context) {
            super(context);
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            // Every detach releases the adapter, so a wrapper that is detached and then reattached
            // does not play again.
            impl.release();
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            // A released adapter's video is destroyed, so a later attach starts nothing.
            if (impl.hasVideo() && !impl.released) {
                impl.mediaAdData.bindView(impl.mediaView, true);
                impl.mediaAdData.play();
                if (impl.activityRef != null && impl.activityRef.get() != null) {
                    // Creating the callback only once keeps a single instance, which release()
                    // later unregisters.
                    if (impl.lifeCycleCallback == null) {
                        impl.lifeCycleCallback = new LifeCycleCallback(impl);
                    }
                    // Every detach releases the adapter and a released adapter skips this block,
                    // so in the normal attach and detach sequence this registration runs at most
                    // once per adapter.
                    impl.activityRef.get().getApplication().registerActivityLifecycleCallbacks(impl.lifeCycleCallback);
                }
            }
        }
    }

    /**
     * Static and holding the adapter weakly, so the Application's callback list does not keep the
     * adapter alive. Each handler acts only when the adapter is still reachable, is a video ad and
     * the event concerns the activity captured in getVideoView.
     */
    static class LifeCycleCallback implements Application.ActivityLifecycleCallbacks {
        private WeakReference<GdtSdkNativeAdapterImpl> implRef;

        public LifeCycleCallback(GdtSdkNativeAdapterImpl impl) {
            implRef = new WeakReference<>(impl);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (implRef != null && implRef.get() != null &&
                    implRef.get().hasVideo() &&
                    implRef.get().activityRef != null &&
                    implRef.get().activityRef.get() != null &&
                    implRef.get().activityRef.get() == activity) {
                implRef.get().mediaAdData.resume();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Pausing that activity stops the SDK video, while resuming it, above, calls resume().
            if (implRef != null && implRef.get() != null &&
                    implRef.get().hasVideo() &&
                    implRef.get().activityRef != null &&
                    implRef.get().activityRef.get() != null &&
                    implRef.get().activityRef.get() == activity) {
                implRef.get().mediaAdData.stop();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (implRef != null && implRef.get() != null &&
                    implRef.get().hasVideo() &&
                    implRef.get().activityRef != null &&
                    implRef.get().activityRef.get() != null &&
                    implRef.get().activityRef.get() == activity) {
                // Destroying that activity runs the same once-only release, which also unregisters
                // this callback.
                implRef.get().release();
            }
        }
    }
}
