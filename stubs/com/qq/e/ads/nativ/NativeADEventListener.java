package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

// Stand-in for the GDT SDK's events of a self-rendered ad.
public interface NativeADEventListener {
	void onADExposed();

	void onADClicked();

	void onADError(AdError error);

	void onADStatusChanged();
}
