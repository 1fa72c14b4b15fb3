// Stand-in for the Torch SDK's listener of an express ad's events.
package com.ak.torch.base.listener;

import android.view.View;

public interface TorchExpressInteractionListener<T> {
    void onAdRenderSuccess(T ad, View view);

    void onAdRenderFailed(int code, String message);

    void onAdShow(T ad);

    void onAdClick(T ad);

    void onAdClose(T ad);
}
