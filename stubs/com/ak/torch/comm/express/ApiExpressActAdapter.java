// Stand-in for the Torch SDK's express (template) ad; a test or start makes one and adds it with TorchAd.addAd.
package com.ak.torch.comm.express;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ak.torch.base.bean.TorchAdBean;
import com.ak.torch.base.listener.TorchExpressInteractionListener;
import com.ak.torch.core.ad.TorchExpressAd;
import com.ak.torch.core.view.TorchNativeRootView;

/**
 * Events: renderSuccess, renderFail, show and close, and a click on getAdView(); the listener
 * hears of each.
 */
public class ApiExpressActAdapter implements TorchExpressAd {
    private final TorchNativeRootView adView;
    private TorchExpressInteractionListener<TorchExpressAd> listener;

    /** The rendered ad is a plain view of the given height in px. */
    public ApiExpressActAdapter(Context context, int height) {
        adView = new TorchNativeRootView(context);
        adView.addView(new View(context), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        adView.setOnClickListener(v -> {
            if (listener != null) listener.onAdClick(this);
        });
    }

    public View getAdView() {
        return adView;
    }

    public void setAdInteractionListener(TorchExpressInteractionListener<TorchExpressAd> listener) {
        this.listener = listener;
    }

    /** The result comes when a test or start calls renderSuccess or renderFail. */
    public void render() {
    }

    public void destroy() {
    }

    public int getZjs() {
        return 0;
    }

    public TorchAdBean getTk() {
        return null;
    }

    public String getAdSourceSpaceId() {
        return null;
    }

    public String getTorchAdSpaceId() {
        return null;
    }

    public void renderSuccess() {
        if (listener != null) listener.onAdRenderSuccess(this, adView);
    }

    public void renderFail() {
        if (listener != null) listener.onAdRenderFailed(-1, "render failed");
    }

    public void show() {
        if (listener != null) listener.onAdShow(this);
    }

    public void close() {
        if (listener != null) listener.onAdClose(this);
    }
}
