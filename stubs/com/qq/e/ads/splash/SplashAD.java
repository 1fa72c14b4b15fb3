package com.qq.e.ads.splash;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.comm.Inventory;

import java.util.List;

// Stand-in for the GDT SDK's splash ad: shows one ad of the slot from the Inventory as a text; its events fire when a test calls it.
public class SplashAD {
	private final Activity mActivity;
	private final String mPosId;
	private final SplashADListener mListener;

	public SplashAD(Activity activity, String appId, String posId, SplashADListener listener, int fetchDelay) {
		mActivity = activity;
		mPosId = posId;
		mListener = listener;
	}

	/** Puts the ad in the container (a click on it is onADClicked) and answers onADPresent, or the no-fill error. */
	public void fetchAndShowIn(ViewGroup container) {
		List<Inventory.Ad> ads = Inventory.take(mPosId, 1);
		if (ads.isEmpty()) {
			mListener.onNoAD(Inventory.noFill());
			return;
		}
		ads.get(0).served = this;
		TextView view = new TextView(mActivity);
		view.setText(ads.get(0).title);
		view.setOnClickListener(v -> mListener.onADClicked());
		container.addView(view);
		mListener.onADPresent();
	}

	/** onADPresent once more, as the SDK may send it late. */
	public void present() {
		mListener.onADPresent();
	}

	public void expose() {
		mListener.onADExposure();
	}

	/**
	 * No countdown runs here: onADTick never comes, and only dismiss() ends the ad.
	 */
	public void dismiss() {
		mListener.onADDismissed();
	}
}
