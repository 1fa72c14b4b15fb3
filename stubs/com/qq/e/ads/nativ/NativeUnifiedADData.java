package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.List;

// Stand-in for the GDT SDK's self-rendered ad: the members the project calls.
public interface NativeUnifiedADData {
	String getTitle();

	String getDesc();

	String getIconUrl();

	String getImgUrl();

	List<String> getImgList();

	String getCTAText();

	/** 1 large image, 2 video, 3 three images, 4 small image. */
	int getAdPatternType();

	int getPictureWidth();

	int getPictureHeight();

	int getECPM();

	boolean isAppAd();

	/** 0 not installed, 1 installed, 2 update, 4 downloading, 8 downloaded, 16 failed, 32 paused. */
	int getAppStatus();

	int getProgress();

	void setNativeAdEventListener(NativeADEventListener listener);

	void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams logoParams, List<View> clickViews);

	void bindMediaView(MediaView mediaView, VideoOption option, NativeADMediaListener listener);

	void destroy();

	void resume();
}
