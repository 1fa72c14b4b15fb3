/*
 * Unlike the real SDK, loadAD answers synchronously on the calling thread, and the size, app id
 * and video settings are ignored.
 */
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.comm.Inventory;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the GDT SDK's loader of template ads: it serves the slot's ads from the Inventory as views.
public class NativeExpressAD {
	private final Context mContext;
	private final String mPosId;
	private final NativeExpressADListener mListener;

	public interface NativeExpressADListener {
		void onADLoaded(List<NativeExpressADView> ads);

		void onNoAD(AdError error);

		void onRenderFail(NativeExpressADView view);

		void onRenderSuccess(NativeExpressADView view);

		void onADExposure(NativeExpressADView view);

		void onADClicked(NativeExpressADView view);

		void onADClosed(NativeExpressADView view);

		void onADLeftApplication(NativeExpressADView view);

		void onADOpenOverlay(NativeExpressADView view);

		void onADCloseOverlay(NativeExpressADView view);
	}

	public NativeExpressAD(Context context, ADSize size, String appId, String posId, NativeExpressADListener listener) {
		mContext = context;
		mPosId = posId;
		mListener = listener;
	}

	public void setMinVideoDuration(int seconds) {
	}

	public void setVideoPlayPolicy(int policy) {
	}

	public void loadAD(int count) {
		List<NativeExpressADView> views = new ArrayList<>();
		for (Inventory.Ad ad : Inventory.take(mPosId, count)) {
			NativeExpressADView view = new NativeExpressADView(mContext, ad, mListener);
			ad.served = view;
			views.add(view);
		}
		if (views.isEmpty()) {
			mListener.onNoAD(Inventory.noFill());
		} else {
			mListener.onADLoaded(views);
		}
	}
}
