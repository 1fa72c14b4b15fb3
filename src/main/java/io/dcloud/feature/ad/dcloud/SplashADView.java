package io.dcloud.feature.ad.dcloud;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.widget.ImageView;

import io.dcloud.common.DHInterface.ICallBack;
import io.dcloud.feature.internal.splash.ISplash;

/**
 * The app's own splash ad: its image over the whole view until app start-up is done.
 */
public class SplashADView extends FrameLayout implements ISplash {
	/** What the FeatureImpls tell that start-up is done. */
	public ISplash mSplashUnd = this;
	private final ImageView mImageView;
	private final String mAppid;
	private ICallBack mCallBack;

	public SplashADView(Activity activity, ICallBack callBack, ADHandler.AdData data) {
		super(activity);
		mCallBack = callBack;
		mAppid = data.mAppid;
		mImageView = new ImageView(activity);
		// CENTER_CROP fills the whole view at the image's own aspect ratio and cuts off what
		// overflows.
		mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(mImageView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setImageBitmap(data.mImgData);
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		mImageView.setImageBitmap(bitmap);
	}

	/**
	 * The ad shows no name text, so this does nothing.
	 */
	@Override
	public void setNameText(String text) {
	}

	/** Closes: the engine's callback hears it once. */
	@Override
	public void onWillCloseSplash() {
		if (mCallBack != null) {
			mCallBack.onCallBack(1, mAppid);
			// With the callback cleared, a second close does nothing, so the engine hears 1 only
			// once.
			mCallBack = null;
		}
	}
}
