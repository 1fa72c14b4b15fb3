// Stand-in for the Torch SDK's express (template) ad.
package com.ak.torch.core.ad;

import android.view.View;

import com.ak.torch.base.bean.TorchAdBean;
import com.ak.torch.base.listener.TorchExpressInteractionListener;

public interface TorchExpressAd {
    View getAdView();

    void setAdInteractionListener(TorchExpressInteractionListener<TorchExpressAd> listener);

    void render();

    void destroy();

    /** The ad's eCPM. */
    int getZjs();

    TorchAdBean getTk();

    String getAdSourceSpaceId();

    String getTorchAdSpaceId();
}
