/*
 * Wraps one SDK express ad view as a TorchExpressAd. At construction it builds a tracking bean
 * with a fresh resource id, plus a TorchAdAdapter that reports events for that bean. Rendering
 * starts through render(), and the SDK's outcomes come back through executeInteraction as action
 * codes. Each code first notifies the host's interaction listener, if one is set, and then the
 * reporter. getAdView returns null until a render success wraps the SDK view in a root view built
 * on the held activity.
 */
package com.ak.torch.plgdtsdk.adapter.act;

import android.app.Activity;
import android.view.View;

import com.ak.base.utils.TimeUtils;
import com.ak.torch.base.bean.AdContentBean;
import com.ak.torch.base.bean.AdInfo;
import com.ak.torch.base.bean.TorchAdBean;
import com.ak.torch.base.listener.TorchExpressInteractionListener;
import com.ak.torch.core.adapter.TorchAdAdapter;
import com.ak.torch.core.ad.TorchExpressAd;
import com.ak.torch.core.util.AdIdGenerator;
import com.ak.torch.core.view.TorchNativeRootView;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.lang.ref.WeakReference;

public class GDTExpressActAdapter implements TorchExpressAd {
    private AdInfo adInfo;
    private NativeExpressADView gdtAdView;
    private WeakReference<Activity> activityRef;
    private TorchNativeRootView rootView;
    private TorchAdBean adBean;
    private TorchAdAdapter reporter;

    public GDTExpressActAdapter(AdInfo adInfo, NativeExpressADView gdtAdView, WeakReference<Activity> activityRef) {
        this.gdtAdView = gdtAdView;
        TorchAdBean adBean = TorchAdBean.from(adInfo);
        // The resource id is derived from the ad key and the current time, with -1 passed in the
        // third slot, so it changes with construction time.
        adBean.setResId(AdIdGenerator.generate(adInfo.getKey(), String.valueOf(TimeUtils.now()), -1));
        adBean.setContent(new AdContentBean());
        adBean.setTracking(adInfo.getTracking());
        this.adBean = adBean;
        this.activityRef = activityRef;
        this.adInfo = adInfo;
        reporter = new TorchAdAdapter(adInfo.getAdContext(), this.adBean, 0);
    }

    public NativeExpressADView getGdtAdView() {
        return gdtAdView;
    }

    @Override
    public void render() {
        gdtAdView.render();
    }

    private TorchExpressInteractionListener<TorchExpressAd> interactionListener;

    @Override
    public void setAdInteractionListener(TorchExpressInteractionListener<TorchExpressAd> listener) {
        this.interactionListener = listener;
    }

    @Override
    public int getZjs() {
        // The price is read live from the SDK view's bound data on each call; it is not cached in
        // adBean.
        return gdtAdView.getBoundData().getECPM();
    }

    @Override
    public void destroy() {
        gdtAdView.destroy();
    }

    @Override
    public View getAdView() {
        // Stays null until executeInteraction(1) has built the root view.
        return rootView;
    }

    @Override
    public TorchAdBean getTk() {
        return adBean;
    }

    @Override
    public String getAdSourceSpaceId() {
        return adInfo.getAdContext().adSourceSpaceId;
    }

    @Override
    public String getTorchAdSpaceId() {
        return adInfo.getTorchAdSpaceId();
    }

    /**
     * Codes: 1 is render success, 2 render failure, 3 shown, 4 clicked and 5 closed; any other
     * value does nothing. In every case the listener is optional and is called before the
     * reporter, which always runs.
     */
    public void executeInteraction(int action) {
        switch (action) {
            case 2:
                if (interactionListener != null) {
                    interactionListener.onAdRenderFailed(11020008, "GDTSdkExpressRequestAdapter GDT ad render failed");
                }
                reporter.onAdRenderFailed(gdtAdView, 144, 0);
                break;
            case 1:
                // The root view is created only on success, with the weakly held activity as its
                // context, and each success call replaces any earlier root view.
                rootView = new TorchNativeRootView(activityRef.get());
                rootView.addView(gdtAdView);

                if (interactionListener != null) {
                    interactionListener.onAdRenderSuccess(this, rootView);
                }
                reporter.onAdRenderSuccess(rootView, 143, 0);
                break;
            case 3:
                if (interactionListener != null) {
                    interactionListener.onAdShow(this);
                }
                reporter.onAdShowedOther(gdtAdView, false, 0);
                break;
            case 4:
                if (interactionListener != null) {
                    interactionListener.onAdClick(this);
                }
                reporter.onAdClick(activityRef.get(), gdtAdView);
                break;
            case 5:
                if (interactionListener != null) {
                    interactionListener.onAdClose(this);
                }
                reporter.onAdOtherClosed(0);
                break;
        }
    }

}
