// Stand-in for the Torch SDK's view that takes the root view's clicks for a plug-in network.
package com.ak.torch.core.view;

import android.content.Context;
import android.view.View;

public class GdtStubView extends View {
    public GdtStubView(Context context) {
        super(context);
    }
}
