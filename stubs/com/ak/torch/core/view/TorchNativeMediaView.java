// Stand-in for the Torch SDK's view that holds an ad's video.
package com.ak.torch.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TorchNativeMediaView extends FrameLayout {
    public TorchNativeMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
