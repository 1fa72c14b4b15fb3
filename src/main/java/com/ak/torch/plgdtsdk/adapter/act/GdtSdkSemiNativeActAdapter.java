/*
 * Adapts an SDK unified native ad to the torch semi-native contract, serving as both the SDK's ad
 * event listener and its video media listener. The constructor copies the ad's material (images,
 * title, logo, button text and price) into a TorchAdBean and creates a TorchAdAdapter reporter for
 * it. bindAdToView puts the host's root content inside an SDK NativeAdContainer, reusing one
 * already there, and bindMediaView does the same with a MediaView. SDK callbacks then come back as
 * reporter events plus listener calls posted to the UI thread. Closing the ad or destroying the
 * activity destroys the SDK data.
 */
package com.ak.torch.plgdtsdk.adapter.act;

import android.app.Activity;
import android.view.View;

import com.ak.base.app.AppContext;
import com.ak.base.log.AkLogger;
import com.ak.base.utils.JsonUtil;
import com.ak.base.utils.TimeUtils;
import com.ak.torch.base.bean.AdContentBean;
import com.ak.torch.base.bean.AdInfo;
import com.ak.torch.base.bean.TorchAdBean;
import com.ak.torch.base.util.AkInsertViewUtil;
import com.ak.torch.core.adapter.TorchAdAdapter;
import com.ak.torch.core.report.TorchEventReporter;
import com.ak.torch.core.util.AdIdGenerator;
import com.ak.torch.core.loader.TorchVideoOption;
import com.ak.torch.core.loader.semi.SemiNativeAdapterBase;
import com.ak.torch.core.view.GdtStubView;
import com.ak.torch.core.view.TorchNativeMediaView;
import com.ak.torch.core.view.TorchNativeRootView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广点通信息流广告半渲染Activity 适配器
 */
public class GdtSdkSemiNativeActAdapter extends SemiNativeAdapterBase<NativeUnifiedADData> implements
        NativeADEventListener, NativeADMediaListener {
    /**
     * Set on the first downloading status seen at zero progress, so onDownloadStart and its start
     * event fire once and later downloading statuses report progress instead.
     */
    public boolean downloadStarted = false;
    TorchAdBean adBean;
    private TorchAdAdapter reporter;
    private NativeAdContainer adContainer;
    private MediaView mediaView;
    public boolean videoPaused = false;

    public GdtSdkSemiNativeActAdapter(AdInfo adInfo, WeakReference<Activity> activityRef, NativeUnifiedADData ad, TorchVideoOption videoOption) {
        super(adInfo, activityRef, ad, videoOption);
        // The adapter registers itself before any binding, so exposure, click and status events
        // reach the callbacks below.
        nativeAdData.setNativeAdEventListener(this);

        TorchAdBean adBean = TorchAdBean.from(this.adInfo);
        AdContentBean materialBean = new AdContentBean();
        materialBean.setContentImg(getContentImg());
        if (this.getImageList().size() > 0) {
            // Each image URL becomes a JSON object with a single url key.
            JSONArray imgArr = new JSONArray();
            for (String url : this.getImageList()) {
                JSONObject imgObj = new JSONObject();
                JsonUtil.put(imgObj, "url", url);
                imgArr.put(imgObj);
            }
            materialBean.setImageList(imgArr);
            materialBean.setImageWidth(228);
            materialBean.setImageHeight(150);
        }
        materialBean.setImageWidth(getImageWidth());
        materialBean.setImageHeight(getImageHeight());
        materialBean.setTitle(getTitle());
        materialBean.setAdLogo(getAdLogo());
        materialBean.setDescription(getDescription());
        materialBean.setAdSourceName("广点通");
        materialBean.setAdSourceIcon("http://img.example/ad/source_logo.png");
        materialBean.setAdSourceId(6);
        materialBean.setButtonText(getButtonText());
        // The resource id combines the ad key, the title followed by the current time, and the
        // action type, which is 2 for app ads and 1 otherwise.
        String resId = AdIdGenerator.generate(this.adInfo.getKey(), materialBean.getTitle() + TimeUtils.now(), getActionType());

        // The price is copied into the bean once, here, while getZjs reads it live from the SDK.
        adBean.setEcpm(nativeAdData.getECPM());
        adBean.setTracking(this.adInfo.getTracking());
        adBean.setResId(resId).setContent(materialBean).setExtra(this.adInfo.getExtra()).setActionType(getActionType());
        this.adBean = adBean;
        reporter = new TorchAdAdapter(adInfo.getAdContext(), adBean, 0);
    }

    @Override
    public void bindAdToView(TorchNativeRootView rootView, List<View> clickableViews) {
        super.bindAdToView(rootView, clickableViews);
        AkInsertViewUtil.applyLayout(rootView, 6);
        View v = rootView.getChildAt(0);
        NativeAdContainer container = null;
        List<View> gdtClickableViews = new ArrayList<>(clickableViews);
        // When the root's first child is already a container from an earlier bind, it is reset and
        // reused instead of wrapping the content again.
        if (v instanceof NativeAdContainer) {
            container = (NativeAdContainer) v;
            adContainer = container;
            AkInsertViewUtil.resetContainer(container);
        } else {
            //判断当前root view是否存在于点击uri列表
            if (gdtClickableViews.indexOf(rootView) >= 0) {
                gdtClickableViews.remove(rootView);

                GdtStubView stubView = findStubView(rootView);
                if (stubView == null) {
                    stubView = new GdtStubView(rootView.getContext());
                    AkInsertViewUtil.insertStubView(rootView, stubView);
                }
                gdtClickableViews.add(stubView);

                AkLogger.debug("replace gdt root click view");
            }

            // New containers are built on the application context.
            container = new NativeAdContainer(rootView.getContext().getApplicationContext());
            adContainer = container;
            AkInsertViewUtil.insertContainer(rootView, container);
        }

        // The SDK receives the container and the adjusted clickable list, and clicks and exposures
        // later arrive through onADClicked and onADExposed.
        nativeAdData.bindAdToView(rootView.getContext(), container, new AkInsertViewUtil.GdtSdkLogoLayoutParams(), gdtClickableViews);
    }

    @Override
    public void bindAdToView(TorchNativeRootView rootView, List<View> clickableViews, List<View> creativeViews) {
        // Creative views are appended to the caller's own clickable list, so that list is
        // modified, and both kinds are then bound as clickable views.
        clickableViews.addAll(creativeViews);

        bindAdToView(rootView, clickableViews);
    }

    private static GdtStubView findStubView(TorchNativeRootView rootView) {
        for (int i = 0; i < rootView.getChildCount(); i++) {
            if (rootView.getChildAt(i) instanceof GdtStubView) {
                return (GdtStubView) rootView.getChildAt(i);
            }
        }

        return null;
    }

    @Override
    public void bindMediaView(TorchNativeMediaView mediaRootView) {
        View v = mediaRootView.getChildAt(0);

        // A MediaView left as the first child by an earlier bind is reused; otherwise the media
        // root is cleared and given a fresh MediaView on the application context.
        if (v instanceof MediaView) {
            mediaView = (MediaView) v;
        } else {//无重用view
            mediaRootView.removeAllViews();

            mediaRootView.addView(mediaView = new MediaView(mediaRootView.getContext().getApplicationContext()));
        }

        // Auto-play follows the torch option (ALWAYS or NEVER), sound off means muted, and this
        // adapter receives the media callbacks.
        nativeAdData.bindMediaView(mediaView, new VideoOption.Builder()
                .setAutoPlayPolicy(videoOption.isAutoPlay() ? VideoOption.AutoPlayPolicy.ALWAYS : VideoOption.AutoPlayPolicy.NEVER)
                .setAutoPlayMuted(!videoOption.getSound())
                .build(), this);
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();

        // The SDK data is destroyed after the base close handling, and the close is reported only
        // after that.
        nativeAdData.destroy();
        reporter.onAdClosed(1);
    }

    @Override
    public int getShowMode() {
        // Pattern 3 gives 12, pattern 2 gives 13 and anything else gives 10.
        switch (nativeAdData.getAdPatternType()) {
            case 3:
                return 12;
            case 2:
                return 13;
            default:
                return 10;
        }
    }

    @Override
    public List<String> getImageList() {
        List<String> list = nativeAdData.getImgList();
        // A null SDK list becomes an empty list, so callers such as the constructor can check size
        // without a null test.
        if (list == null) list = new ArrayList<>();
        return list;
    }

    @Override
    public String getContentImg() {
        return nativeAdData.getImgUrl();
    }

    @Override
    public String getButtonText() {
        if (nativeAdData.isAppAd()) {
            return "立即下载";
        } else {
            return "查看详情";
        }
    }

    @Override
    public int getImageWidth() {
        return nativeAdData.getPictureWidth();
    }

    @Override
    public int getImageHeight() {
        return nativeAdData.getPictureHeight();
    }

    @Override
    public String getTitle() {
        return nativeAdData.getTitle();
    }

    @Override
    public String getDescription() {
        return nativeAdData.getDesc();
    }

    @Override
    public int getAPPStatus() {
        int appStatus = 0;
        // Ads that are not apps return -1. App ads map the SDK flags 0, 1, 2, 4, 8, 16 and 32 to
        // 0, 6, 7, 1, 3, 4 and 2, and any other flag keeps 0.
        if (!nativeAdData.isAppAd()) {
            return -1;
        }

        switch (nativeAdData.getAppStatus()) {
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
                appStatus = 2;
                break;
        }
        return appStatus;
    }

    @Override
    public String getAdLogo() {
        return nativeAdData.getIconUrl();
    }

    @Override
    public String getAdSourceIcon() {
        return "http://img.example/ad/source_logo.png";
    }

    @Override
    public int getActionType() {
        // This value also feeds the resource id and the bean's action type.
        return nativeAdData.isAppAd() ? 2 : 1;
    }

    @Override
    public int getAdSourceId() {
        return 6;
    }

    @Override
    public String getAdSourceName() {
        return "广点通";
    }

    @Override
    public int getZjs() {
        return nativeAdData.getECPM();
    }

    @Override
    public TorchAdBean getTk() {
        return adBean;
    }

    /*******************************************************************************************/
    /** 广点通 回调 **/


    @Override
    public void onVideoInit() {

    }

    @Override
    public void onVideoLoading() {

    }

    @Override
    public void onVideoReady() {
    }

    @Override
    public void onVideoLoaded(int videoDuration) {
        if (interactionListener != null) {
            AppContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    @Override
    public void onVideoStart() {
        // Each video callback first notifies the host through the base class and then sends a
        // reporter code; stop and error send the same code.
        notifyVideoStart();

        reporter.onVideoChanged(81, 0, 0);
    }

    @Override
    public void onVideoPause() {
        notifyVideoPause();

        reporter.onVideoChanged(82, 0, 0);
    }

    @Override
    public void onVideoResume() {
        notifyVideoResume();

        reporter.onVideoChanged(83, 0, 0);
    }

    @Override
    public void onVideoCompleted() {
        notifyVideoComplete();

        reporter.onVideoChanged(85, 0, 0);
    }

    @Override
    public void onVideoError(AdError adError) {
        // The SDK error code is passed on unchanged, and its message gets a prefix.
        notifyVideoError(adError.getErrorCode(), "gdt videoAd:" + adError.getErrorMsg());

        reporter.onVideoChanged(84, 0, 0);
    }

    @Override
    public void onVideoStop() {
        reporter.onVideoChanged(84, 0, 0);

    }

    @Override
    public void onVideoClicked() {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The SDK data resumes only when the resumed activity is the one this adapter was built
        // with.
        if (activity == super.activityRef.get())
            nativeAdData.resume();
    }

    @Override
    public void onActivityDestroyed() {
        nativeAdData.destroy();
    }

    @Override
    public void onADExposed() {
        // The reporter receives the SDK container as the shown view, whereas the host listener is
        // told only when rootView is set, and then on the UI thread.
        reporter.onAdShowedOther(adContainer, false, 0);
        if (rootView != null) {
            AppContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (interactionListener != null) {
                        interactionListener.onAdShow(GdtSdkSemiNativeActAdapter.this);
                    }
                }
            });
        }
    }

    @Override
    public void onADClicked() {
        // One click is reported once, then the listener is notified twice, first as a general
        // click and then as a creative click.
        reporter.onAdClick(activityRef.get(), adContainer);
        if (rootView != null) {
            AppContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (interactionListener != null) {
                        interactionListener.onAdClick(GdtSdkSemiNativeActAdapter.this);
                        interactionListener.onAdCreativeClick(GdtSdkSemiNativeActAdapter.this);
                    }
                }
            });
        }
    }

    @Override
    public void onADError(AdError adError) {
    }

    @Override
    public void onADStatusChanged() {
        // Dispatches on the torch status mapped by getAPPStatus: 1 downloading, 2 paused, 3
        // finished, 4 download failed. Listener calls are posted to the UI thread.
        switch (getAPPStatus()) {
            case 1:
                if (downloadListener != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Zero progress before any start counts as the start. The flag makes
                            // onDownloadStart and the start event happen once, and every later
                            // downloading callback, even one at zero progress, reports progress.
                            if (nativeAdData.getProgress() == 0 && !downloadStarted) {
                                downloadStarted = true;
                                downloadListener.onDownloadStart(GdtSdkSemiNativeActAdapter.this);
                                // The start event is sent from inside the UI-thread runnable,
                                // while the other download events are sent on the callback's own
                                // thread.
                                new TorchEventReporter(adBean, 42, 10000, 0).report();
                            } else {
                                downloadListener.onDownloadProgress(GdtSdkSemiNativeActAdapter.this, nativeAdData.getProgress());
                            }
                        }
                    });
                }
                break;
            case 2:
                if (downloadListener != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            downloadListener.onDownloadPaused(GdtSdkSemiNativeActAdapter.this);
                        }
                    });
                    // Unlike the start event, the paused, finished and failed events are sent
                    // only when a download listener is set.
                    new TorchEventReporter(adBean, 44, 0, 0).setState(2).setMode(2).report();
                }
                break;
            case 3:
                if (downloadListener != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            downloadListener.onDownloadCompleted(GdtSdkSemiNativeActAdapter.this);
                        }
                    });
                    new TorchEventReporter(adBean, 43, 10000, 0).report();
                }

                break;
            case 4:
                if (downloadListener != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            downloadListener.onDownloadFailed(GdtSdkSemiNativeActAdapter.this);
                        }
                    });
                    new TorchEventReporter(adBean, 47, 10000, 0).setError(11090000, "csj_download_error:").report();
                }

                break;
        }

    }

    @Override
    public void changeDownloadStatus() {
    }


    @Override
    public void onAdShow(View view) {
        // Separate from onADExposed: this path reports through onAdShowed with the given view and
        // does not notify the listener.
        reporter.onAdShowed(view, false, 0);
    }

}
