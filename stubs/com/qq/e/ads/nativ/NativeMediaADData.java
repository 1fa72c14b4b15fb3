package com.qq.e.ads.nativ;

import android.view.View;

// Stand-in for the GDT SDK's older video ad data: the members the project calls.
public interface NativeMediaADData {
	int getAdPatternType();

	void onExposured(View view);

	void onClicked(View view);

	boolean isAPP();

	int getAPPStatus();

	boolean isPlaying();

	void bindView(MediaView view, boolean useDefault);

	void play();

	void resume();

	void stop();

	void destroy();
}
