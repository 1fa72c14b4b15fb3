package com.qq.e.comm;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeMediaADData;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.pi.AdData;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Stand-in for the GDT ad supply: the ads of each ad slot, kept in memory and filled by a test or example.
public class Inventory {
	private static final Map<String, List<Ad>> sSlots = new HashMap<>();

	/** Gives a slot (posId) these ads, replacing what it had. */
	public static synchronized void fill(String posId, Ad... ads) {
		sSlots.put(posId, new ArrayList<>(Arrays.asList(ads)));
	}

	/** Takes up to count ads out of a slot; none when it is empty. */
	public static synchronized List<Ad> take(String posId, int count) {
		List<Ad> slot = sSlots.get(posId);
		List<Ad> taken = new ArrayList<>();
		while (slot != null && !slot.isEmpty() && taken.size() < count) {
			taken.add(slot.remove(0));
		}
		return taken;
	}

	/** The SDK's answer when a slot has no ad. */
	public static AdError noFill() {
		return new AdError(5004, "no ad");
	}

	/**
	 * One ad's material. Served as self-rendered data it is itself the NativeUnifiedADData (or the
	 * older NativeMediaADData); as a template, reward or splash ad, {@link #served} holds the SDK
	 * object it became.
	 */
	public static class Ad implements NativeUnifiedADData, NativeMediaADData, AdData {
		public String title;
		public String desc;
		public String imgUrl;
		public String iconUrl;
		public String ctaText;
		public List<String> imgList;
		public int patternType;
		public int pictureWidth = 1280;
		public int pictureHeight = 720;
		public boolean appAd;
		public int appStatus;
		public int progress;
		public int ecpm;
		/** Rendered size in dp of a template ad. */
		public int width = 360;
		public int height = 240;
		public Object served;
		/** As NativeMediaADData: exposures and clicks told to GDT, and whether the video plays. */
		public int exposures;
		public int clicks;
		public boolean playing;
		private NativeADEventListener mListener;
		private NativeADMediaListener mMediaListener;

		public Ad(String title, int patternType) {
			this.title = title;
			this.desc = title + " desc";
			this.patternType = patternType;
		}

		/** The ad was seen: onADExposed. */
		public void expose() {
			mListener.onADExposed();
		}

		/** The app download moved on: onADStatusChanged. */
		public void changeStatus(int status, int progress) {
			this.appStatus = status;
			this.progress = progress;
			mListener.onADStatusChanged();
		}

		public String getTitle() {
			return title;
		}

		public String getDesc() {
			return desc;
		}

		public String getIconUrl() {
			return iconUrl;
		}

		public String getImgUrl() {
			return imgUrl;
		}

		public List<String> getImgList() {
			return imgList;
		}

		public String getCTAText() {
			return ctaText;
		}

		public int getAdPatternType() {
			return patternType;
		}

		public int getPictureWidth() {
			return pictureWidth;
		}

		public int getPictureHeight() {
			return pictureHeight;
		}

		public int getECPM() {
			return ecpm;
		}

		public boolean isAppAd() {
			return appAd;
		}

		public int getAppStatus() {
			return appStatus;
		}

		public int getProgress() {
			return progress;
		}

		public void setNativeAdEventListener(NativeADEventListener listener) {
			mListener = listener;
		}

		/** A click on any of the click views is onADClicked. */
		public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams logoParams, List<View> clickViews) {
			// The real SDK reports exposure itself once bound views show; here only expose() sends
			// onADExposed.
			for (View view : clickViews) {
				view.setOnClickListener(v -> mListener.onADClicked());
			}
		}

		/**
		 * No video plays here; the media events come only from complete().
		 */
		public void bindMediaView(MediaView mediaView, VideoOption option, NativeADMediaListener listener) {
			mMediaListener = listener;
		}

		/** The bound video plays to its end: onVideoStart, then onVideoCompleted. */
		public void complete() {
			mMediaListener.onVideoStart();
			mMediaListener.onVideoCompleted();
		}

		public void destroy() {
		}

		public void resume() {
			playing = true;
		}

		public void onExposured(View view) {
			exposures++;
		}

		public void onClicked(View view) {
			clicks++;
		}

		public boolean isAPP() {
			return appAd;
		}

		public int getAPPStatus() {
			return appStatus;
		}

		public boolean isPlaying() {
			return playing;
		}

		public void bindView(MediaView view, boolean useDefault) {
		}

		public void play() {
			playing = true;
		}

		public void stop() {
			playing = false;
		}
	}
}
