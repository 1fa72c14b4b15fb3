/*
 * Shows the native splash ad inside a frame inflated from the app's splash layout. The top area
 * shows either the configured icon or the app's own icon and name, with an ad area below. The
 * SDK's ad view goes into the ad area at construction if an ad is already loaded, or later through
 * updateAd, and only once per view. Every close path ends in onFinishShow, reached from the app's
 * onWillCloseSplash or the handler's closeAdImmediately. onFinishShow fires the callback at most
 * once and detaches the handler.
 */
package io.dcloud.feature.ad.csj;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.nostra13.dcloudimageloader.core.DisplayImageOptions;

import io.dcloud.RInformation;
import io.dcloud.common.DHInterface.ICallBack;
import io.dcloud.common.adapter.util.Logger;
import io.dcloud.feature.ad.AdSplashUtil;
import io.dcloud.feature.internal.splash.ISplash;

public class AdCsjSplashView extends FrameLayout implements ISplash {

	ICallBack mCallBack;
	AdCsjHandler mAdCsjHandler;
	ViewGroup mMainView;
	Activity mActivity;
	/**
	 * Set once the app reports its start-up work is done; the handler reads it to decide whether a
	 * click closes immediately.
	 */
	boolean isSplashClose = false;
	/**
	 * Stops the ad view from being added twice when updateAd follows construction.
	 */
	boolean isAdImageShow = false;
	boolean isAdCloseImmediately = false;
	boolean isVideoCompleted = false;
	private DisplayImageOptions mImageOptions;
	private long mShowImgTime = 0;

	private TTSplashAd mTtSplashAd;


	public void setmCallBack(ICallBack mCallBack) {
		this.mCallBack = mCallBack;
	}

	public boolean isSplashClose() {
		return isSplashClose;
	}

	public AdCsjSplashView(Activity context, AdCsjHandler advHandler, ICallBack callback, TTSplashAd ttSplashAd) {
		super(context);
		mActivity = context;
		mCallBack = callback;
		mAdCsjHandler = advHandler;
		mTtSplashAd = ttSplashAd;
		initView();
	}

	public void setAdCloseImmediately(boolean adCloseImmediately) {
		isAdCloseImmediately = adCloseImmediately;
	}

	private void initView() {
		mShowImgTime = 0;
		isAdImageShow = false;
		isAdCloseImmediately = false;
		View sp = LayoutInflater.from(mActivity).inflate(RInformation.getInt(mActivity, "layout", "ad_dcloud_splash"), null);
		sp.setBackgroundColor(mAdCsjHandler.getBgColor());
		addView(sp);
		ViewGroup container = (ViewGroup) sp.findViewById(RInformation.getInt(mActivity, "id", "ad_dcloud_splash_container"));

		Drawable icon = mAdCsjHandler.getIcon();
		// Without a configured icon, the single-icon slot is hidden and the app icon and name are
		// shown; with one, only the single icon is shown.
		if (icon == null) {
			((ImageView) this.findViewById(RInformation.getInt(mActivity, "id", "ad_dcloud_icon_single"))).setVisibility(View.GONE);
			ImageView iv = (ImageView) this.findViewById(RInformation.getInt(mActivity, "id", "ad_dcloud_icon"));
			iv.setImageDrawable(AdSplashUtil.getApplicationIcon(mActivity));
			TextView tv = (TextView) this.findViewById(RInformation.getInt(mActivity, "id", "ad_dcloud_name"));
			tv.setText(AdSplashUtil.getApplicationName(mActivity));
		} else {
			ImageView iv = (ImageView) this.findViewById(RInformation.getInt(mActivity, "id", "ad_dcloud_icon_single"));
			iv.setVisibility(View.VISIBLE);
			iv.setImageDrawable(icon);
			this.findViewById(RInformation.getInt(mActivity, "id", "ad_dcloud_name")).setVisibility(View.GONE);
			this.findViewById(RInformation.getInt(mActivity, "id", "ad_dcloud_icon")).setVisibility(View.GONE);
		}

		mMainView = (ViewGroup) LayoutInflater.from(mActivity).inflate(RInformation.getInt(mActivity, "layout", "ad_dcloud_main"), null);
		container.addView(mMainView);

		FrameLayout rl_m_img = (FrameLayout) mMainView.findViewById(RInformation.getInt(mActivity, "id", "ad_dcloud_main_img"));
		View tv_text = mMainView.findViewById(RInformation.getInt(mActivity, "id", "ad_dcloud_main_adtext"));
		// The layout's ad-text label is always hidden.
		tv_text.setVisibility(View.GONE);

		// Placement errors are only printed, so the branded splash still shows without an ad.
		try {
			initAdMainSource(rl_m_img);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateAd(TTSplashAd ttSplashAd) {
		// Ignored before initView has built the main view; otherwise placement is retried with the
		// new ad, which still does nothing once an ad is shown.
		if (mMainView != null) {
			mTtSplashAd = ttSplashAd;
			FrameLayout rl_m_img = (FrameLayout) mMainView.findViewById(RInformation.getInt(mActivity, "id", "ad_dcloud_main_img"));
			try {
				initAdMainSource(rl_m_img);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private Point downPoint;
	private Point upPoint;

	private void initAdMainSource(FrameLayout rl_m_img) throws Exception {
		Logger.d("initAdMainSource", "initAdMainSource");
		if (mTtSplashAd == null || isAdImageShow) {
			return;
		}
		isAdImageShow = true;
		addADView(rl_m_img);
	}

	private void addADView(FrameLayout rl_m_img) throws Exception {
		rl_m_img.removeAllViews();
		// Android throws when adding a view that already has a parent, so the SDK view's old
		// parent is emptied first.
		ViewGroup parent = (ViewGroup) mTtSplashAd.getSplashView().getParent();
		if (parent != null) {
			parent.removeAllViews();
		}
		rl_m_img.addView(mTtSplashAd.getSplashView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		bindClickEvent(rl_m_img);
	}

	private void bindClickEvent(View view) {
		view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					downPoint = new Point((int) event.getX(), (int) event.getY());
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					upPoint = new Point((int) event.getX(), (int) event.getY());
				}
				// Returning false lets the touch continue on to the click listener.
				return false;
			}
		});

		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click on the ad area sends event 41 through the handler, the same type the SDK
				// click callback sends.
				mAdCsjHandler.commitData(41);
			}
		});
	}

	public void onWillCloseSplash() {
		Logger.d("onWillCloseSplash", "APP初始化逻辑完成调用");
		isSplashClose = true;
		// Closes now if the wait without an ad is long enough, or if a click or close request came
		// earlier; otherwise it waits for closeAdImmediately. Example: pull at 0 ms, this call at
		// 5000 ms, no ad loaded: 5000 >= 4500, so it closes.
		if (hasShownEnough()) {
			onFinishShow();
		} else if (isAdCloseImmediately) {
			onFinishShow();
		}
	}

	public void closeAdImmediately() {
		isAdCloseImmediately = true;
		onFinishShow();
	}

	private boolean hasShownEnough() {
		// True only when no ad was received and at least 4500 ms have passed since the pull began.
		return mAdCsjHandler != null && System.currentTimeMillis() - mAdCsjHandler.mPullBeginTime >= (4500)
				&& mTtSplashAd == null;
	}

	private void onFinishShow() {
		// The callback is nulled so a second close does not notify again; the appid is read before
		// the handler is detached below.
		if (mCallBack != null) {
			mCallBack.onCallBack(1, mAdCsjHandler.mOriginalAppid);
			mCallBack = null;
		}
		if (mAdCsjHandler != null) {
			mAdCsjHandler.setIsLoadFailed(false);
			// onCloseSplash clears the handler's view and SDK reference, so the next
			// getAdSplashView builds a new view.
			mAdCsjHandler.onCloseSplash();
			mAdCsjHandler = null;
		}
		if (mMainView != null) {
			FrameLayout rl_m_img = (FrameLayout) mMainView.findViewById(RInformation.getInt(mActivity, "id", "ad_dcloud_main_img"));
			// Removing the SDK view lets it be attached to another parent later.
			rl_m_img.removeAllViews();
		}
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
	}

	@Override
	public void setNameText(String text) {
	}

	public void onBack() {
	}

}
