package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.Inventory;
import com.qq.e.comm.pi.AdData;

// Stand-in for the GDT SDK's template ad view: a text of the ad's title in a box; its events fire when a test calls it.
public class NativeExpressADView extends FrameLayout {
	private final Inventory.Ad mAd;
	private final NativeExpressAD.NativeExpressADListener mListener;

	NativeExpressADView(Context context, Inventory.Ad ad, NativeExpressAD.NativeExpressADListener listener) {
		super(context);
		mAd = ad;
		mListener = listener;
		TextView text = new TextView(context);
		text.setText(ad.title);
		// the rendered ad sits in a box, at its height
		FrameLayout box = new FrameLayout(context);
		box.addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (ad.height * getResources().getDisplayMetrics().density)));
		addView(box);
		setOnClickListener(v -> mListener.onADClicked(this));
	}

	public AdData getBoundData() {
		return mAd;
	}

	/**
	 * Nothing renders here; the result comes only when finishRender is called.
	 */
	public void render() {
	}

	public void destroy() {
	}

	/** Ends the render asked for by render(): on success the view takes the ad's size. */
	public void finishRender(boolean ok) {
		if (ok) {
			float density = getResources().getDisplayMetrics().density;
			layout(0, 0, (int) (mAd.width * density), (int) (mAd.height * density));
			mListener.onRenderSuccess(this);
		} else {
			mListener.onRenderFail(this);
		}
	}

	public void expose() {
		mListener.onADExposure(this);
	}

	public void close() {
		mListener.onADClosed(this);
	}
}
