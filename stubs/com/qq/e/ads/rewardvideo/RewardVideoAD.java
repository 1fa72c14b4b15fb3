package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.qq.e.comm.Inventory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Stand-in for the GDT SDK's rewarded video ad: loads one ad of the slot from the Inventory and answers on the main thread; the video plays when a test calls it.
public class RewardVideoAD {
	private final String mPosId;
	private final RewardVideoADListener mListener;
	private long mExpireTimestamp;
	private boolean mShown;

	public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener) {
		mPosId = posId;
		mListener = listener;
	}

	/** Loading also caches the video: onADLoad then onVideoCached, or the no-fill error, on the main thread. */
	public void loadAD() {
		List<Inventory.Ad> ads = Inventory.take(mPosId, 1);
		if (!ads.isEmpty()) {
			ads.get(0).served = this;
			mExpireTimestamp = SystemClock.elapsedRealtime() + 30 * 60 * 1000;
		}
		new Handler(Looper.getMainLooper()).post(() -> {
			if (ads.isEmpty()) {
				mListener.onError(Inventory.noFill());
			} else {
				mListener.onADLoad();
				mListener.onVideoCached();
			}
		});
	}

	public boolean hasShown() {
		return mShown;
	}

	public long getExpireTimestamp() {
		return mExpireTimestamp;
	}

	public Map<String, String> getExts() {
		return new HashMap<>();
	}

	public void showAD() {
		mShown = true;
		mListener.onADShow();
		mListener.onADExpose();
	}

	/** The video played to its end: onVideoComplete and onReward. */
	public void complete() {
		mListener.onVideoComplete();
		mListener.onReward();
	}

	public void close() {
		mListener.onADClose();
	}
}
