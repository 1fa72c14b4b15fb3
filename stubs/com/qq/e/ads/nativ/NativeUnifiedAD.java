/*
 * Unlike the real SDK, loadData answers synchronously and ignores the context, app id and video
 * settings.
 */
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.comm.Inventory;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the GDT SDK's loader of self-rendered ads: it serves the slot's ads from the Inventory.
public class NativeUnifiedAD {
	private final String mPosId;
	private final NativeADUnifiedListener mListener;

	public NativeUnifiedAD(Context context, String appId, String posId, NativeADUnifiedListener listener) {
		mPosId = posId;
		mListener = listener;
	}

	public void setMinVideoDuration(int seconds) {
	}

	public void setVideoPlayPolicy(int policy) {
	}

	public void setVideoADContainerRender(int render) {
	}

	public void loadData(int count) {
		List<NativeUnifiedADData> ads = new ArrayList<>();
		for (Inventory.Ad ad : Inventory.take(mPosId, count)) {
			ad.served = ad;
			ads.add(ad);
		}
		if (ads.isEmpty()) {
			mListener.onNoAD(Inventory.noFill());
		} else {
			mListener.onADLoaded(ads);
		}
	}
}
