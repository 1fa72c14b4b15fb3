package com.qq.e.ads.nativ.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

// Stand-in for the GDT SDK's root view of a self-rendered ad.
public class NativeAdContainer extends FrameLayout {
	public NativeAdContainer(Context context) {
		super(context);
	}

	public NativeAdContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
