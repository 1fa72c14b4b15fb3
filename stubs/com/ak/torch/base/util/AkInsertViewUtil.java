// Stand-in for the Torch SDK's helper that places a plug-in network's views in the Torch root view.
package com.ak.torch.base.util;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ak.torch.core.view.GdtStubView;
import com.ak.torch.core.view.TorchNativeRootView;

public class AkInsertViewUtil {
    /** The stand-in keeps the root view's layout as it is. */
    public static void applyLayout(TorchNativeRootView rootView, int adSourceId) {
    }

    /** A reused container needs nothing reset in the stand-in. */
    public static void resetContainer(ViewGroup container) {
    }

    /** The stub view covers the root view and takes its clicks. */
    public static void insertStubView(TorchNativeRootView rootView, GdtStubView stubView) {
        rootView.addView(stubView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /** The network's container goes first in the root view, where a later bind finds it again. */
    public static void insertContainer(TorchNativeRootView rootView, ViewGroup container) {
        rootView.addView(container, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Where the network's logo goes in its container. */
    public static class GdtSdkLogoLayoutParams extends FrameLayout.LayoutParams {
        public GdtSdkLogoLayoutParams() {
            super(WRAP_CONTENT, WRAP_CONTENT, Gravity.END | Gravity.BOTTOM);
        }
    }
}
