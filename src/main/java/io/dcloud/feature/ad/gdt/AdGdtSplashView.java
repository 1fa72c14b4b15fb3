/*
 * Hosts the splash screen that the handler's SplashAD renders into, and decides when the host may
 * leave it. The layout is inflated once in the constructor, and mSplashViewContainer is where the
 * SDK draws. Closing starts from closeAdImmediately, used by SDK callbacks, or from
 * onWillCloseSplash, used by the host. Either can end in onFinishShow, which fires the callback
 * once, detaches the handler and clears the ad views.
 */
package io.dcloud.feature.ad.gdt;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import io.dcloud.RInformation;
import io.dcloud.common.DHInterface.ICallBack;
import io.dcloud.common.adapter.util.Logger;
import io.dcloud.feature.ad.AdSplashUtil;
import io.dcloud.feature.internal.splash.ISplash;

public class AdGdtSplashView extends FrameLayout implements ISplash {

	Activity mActivity;
	ICallBack mCallBack;
	public FrameLayout mSplashViewContainer;
	ViewGroup mMainView;
	TextView mSkipView;
	AdGdtHandler mAdGdtHandler;
	boolean isSplashClose = false;
	public boolean mIsAdViewShow = false;
	boolean isAdCloseImmediately = false;

	public AdGdtSplashView(Activity context, AdGdtHandler handler) {
		super(context);
		mActivity = context;
		mAdGdtHandler = handler;
		initView();
	}

	public AdGdtSplashView(Activity context, AdGdtHandler handler,ICallBack callBack) {
		this(context, handler);
		mCallBack = callBack;
	}

	public void setCallBack(ICallBack callback) {
		mCallBack = callback;
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		// Both flags start false for each new view, because a view built by a pull is later reused
		// by the host.
		mIsAdViewShow = false;
		isAdCloseImmediately = false;
		View adView = LayoutInflater.from(mActivity).inflate(RInformation.getInt(mActivity, "layout", "ad_dcloud_splash"), null);
		adView.setBackgroundColor(mAdGdtHandler.getBgColor());
		addView(adView);

		ViewGroup splashView = (ViewGroup) adView.findViewById(RInformation.getInt(mActivity, "id", "ad_dcloud_splash_container"));
		
		Drawable icon = mAdGdtHandler.getIcon();
		// With no custom image, the single image is hidden and the app icon and name are shown;
		// otherwise only the custom image is shown.
		if (icon == null) {
			((ImageView) findViewById(RInformation.getInt(mActivity, "id", "ad_dcloud_icon_single"))).setVisibility(View.GONE);
			((ImageView) findViewById(RInformation.getInt(mActivity, "id", "ad_dcloud_icon"))).setImageDrawable(AdSplashUtil.getApplicationIcon(mActivity));
			((TextView) findViewById(RInformation.getInt(mActivity, "id", "ad_dcloud_name"))).setText(AdSplashUtil.getApplicationName(mActivity));
		} else {
			ImageView iv = ((ImageView) findViewById(RInformation.getInt(mActivity, "id", "ad_dcloud_icon_single")));
			iv.setVisibility(View.VISIBLE);
			iv.setImageDrawable(icon);

			findViewById(RInformation.getInt(mActivity, "id", "ad_dcloud_name")).setVisibility(View.GONE);
			findViewById(RInformation.getInt(mActivity, "id", "ad_dcloud_icon")).setVisibility(View.GONE);

		}

		mMainView = (ViewGroup) LayoutInflater.from(mActivity).inflate(RInformation.getInt(mActivity, "layout", "ad_dcloud_main"), null);
		splashView.addView(mMainView);

		// The SDK renders into this frame; the ad text label beside it is hidden.
		mSplashViewContainer = (FrameLayout) mMainView.findViewById(RInformation.getInt(mActivity, "id", "ad_dcloud_main_img"));

		mMainView.findViewById(RInformation.getInt(mActivity, "id", "ad_dcloud_main_adtext")).setVisibility(View.GONE);

	}

	@Override
	public void setNameText(String text) {
		

	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		

	}

	public void onWillCloseSplash() {

		Logger.d("onWillCloseSplash", "APP初始化逻辑完成调用");

		isSplashClose = true;
		// Finishes now if at least 4.5 s passed since the pull with no ad shown, or if an SDK
		// callback already closed the view; otherwise the view waits for a later
		// closeAdImmediately. Example: a pull at t=0 and this call at t=5000 with no ad shown
		// finishes now, while a call at t=3000 waits.
		if (hasShownEnough()) {
			onFinishShow();
		} else {
			if (isAdCloseImmediately) {
				onFinishShow();
			}
		}
	}

	public void closeAdImmediately() {
		isAdCloseImmediately = true;
		onFinishShow();
	}

	public void onBack() {
		
	}

	// 拉取已超过 4.5 秒且广告仍未展示
	private boolean hasShownEnough() {
		return mAdGdtHandler != null
				&& System.currentTimeMillis() - mAdGdtHandler.mPullBeginTime >= 4500 && !mIsAdViewShow;
	}

	private void onFinishShow() {
		if (mCallBack != null) {
			// Clearing mCallBack right after the call means a second finish does not notify the
			// host again.
			mCallBack.onCallBack(1, mAdGdtHandler.mOriginalAppid);
			mCallBack = null;
		}
		if (mAdGdtHandler != null) {
			// Detaching resets the handler's load-failed flag and its view reference, so later
			// finishes skip this block.
			mAdGdtHandler.setIsLoadFailed(false);
			mAdGdtHandler.onCloseSplash();
			mAdGdtHandler = null;
		}

		if (mMainView != null) {
			// Same frame as mSplashViewContainer; emptying it removes whatever the SDK rendered.
			FrameLayout fl = (FrameLayout) mMainView.findViewById(RInformation.getInt( mActivity, "id", "ad_dcloud_main_img"));
			fl.removeAllViews();
		}
	}
}
