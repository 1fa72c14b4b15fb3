/*
 * A FrameLayout that forms the 360 splash screen. initView inflates a branded layout, using the
 * handler's background colour, plus either a custom icon or the app icon and name. A nested main
 * layout exposes the container the Torch loader renders into. Closing depends on two flags:
 * isSplashClose, set when the app signals readiness, and isAdCloseImmediately, set when the
 * handler needs an immediate close. onFinishShow fires the host callback at most once, tells the
 * handler to drop its references, detaches the handler and empties the ad container. Every
 * constructor goes through the two-argument one, so initView always runs with a handler present.
 */
package io.dcloud.feature.ad.juhe360;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ak.torch.core.ad.TorchNativeSplashAd;
import com.ak.torch.core.loader.splash.TorchNativeSplashAdLoader;
import com.ak.torch.core.loader.splash.TorchRenderSplashAdLoader;
import com.nostra13.dcloudimageloader.core.DisplayImageOptions;
import com.nostra13.dcloudimageloader.core.assist.ImageScaleType;

import io.dcloud.RInformation;
import io.dcloud.common.DHInterface.ICallBack;
import io.dcloud.common.adapter.util.Logger;
import io.dcloud.feature.ad.AdSplashUtil;
import io.dcloud.feature.internal.splash.ISplash;

/**
 * 360聚合splash广告SplashView
 */

public class Ad360SplashView extends FrameLayout implements ISplash {

    /**
     * Filled by the touch listener in bindClickEvent and passed to onAdClick as the tap's start
     * and end.
     */
    private Point downPoint;
    private Point upPoint;

    /**
     * Set by onWillCloseSplash; the handler's click path reads it to choose between closing now
     * and flagging for later.
     */
    boolean isSplashClose = false;
    boolean isAdCloseImmediately = false;
    DisplayImageOptions mImageOptions;
    ViewGroup mMainView;
    TextView mSkipView;

    public boolean isSplashClose() {
        return isSplashClose;
    }

    public void setAdCloseImmediately(boolean adCloseImmediately) {
        isAdCloseImmediately = adCloseImmediately;
    }

    /**
     * 主Activity
     */
    Activity mActivity;

    Ad360Handler mAd360Handler;

    /**
     * SplashView的回调
     */
    ICallBack mCallBack;

    TorchNativeSplashAd mSplashAd;
    TorchNativeSplashAdLoader mSplashAdLoader;
    TorchRenderSplashAdLoader mTorchRenderSplashAdLoader;

    /**
     * Public so the handler can give it to the render loader as the ad's view group.
     */
    public FrameLayout mSplashViewContainer;

    /**
     * Set by the handler when the ad is shown; once true, hasShownEnough can no longer close the
     * splash.
     */
    public boolean mIsAdViewShow = false;


    public Ad360SplashView(Activity context, Ad360Handler handler) {
        super(context);
        this.mActivity = context;
        this.mAd360Handler = handler;
        // initView calls getBgColor and getIcon on the handler, so mActivity and mAd360Handler
        // must be set before it runs.
        initView();

    }

    public Ad360SplashView(Activity context, Ad360Handler handler, ICallBack callBack) {
        // The callback is assigned after initView, which does not use it.
        this(context, handler);
        this.mCallBack = callBack;
    }

    public Ad360SplashView(Activity context, Ad360Handler handler, ICallBack callBack, TorchNativeSplashAd splashAd
            , TorchNativeSplashAdLoader splashAdLoader) {
        this(context, handler);
        this.mCallBack = callBack;
        this.mSplashAd = splashAd;
        this.mSplashAdLoader = splashAdLoader;
    }


    public Ad360SplashView(Activity context, Ad360Handler handler, ICallBack callBack, TorchNativeSplashAd splashAd, TorchRenderSplashAdLoader renderSplashAdLoader) {
        this(context, handler);
        this.mCallBack = callBack;
        this.mSplashAd = splashAd;
        this.mTorchRenderSplashAdLoader = renderSplashAdLoader;
    }

    public void setCallBack(ICallBack callBack) {
        this.mCallBack = callBack;
    }

    private void initView() {
        // Both flags start false for each new view.
        isAdCloseImmediately = false;
        mIsAdViewShow = false;
        View area = null;

        LayoutInflater inflater = LayoutInflater
                .from(mActivity);

        area = inflater
                .inflate(
                        RInformation.getInt(mActivity, "layout",
                                "ad_dcloud_splash"), null);


        int color = mAd360Handler.getBgColor();

        // 设置广告页面背景颜色
        area.setBackgroundColor(color);

        addView(area);

        ViewGroup splashBg = (ViewGroup) area
                .findViewById(RInformation.getInt(mActivity, "id",
                        "ad_dcloud_splash_container"));

        Drawable icon = mAd360Handler.getIcon();

        // Without a custom icon, the single-icon view is hidden, and the app's own icon and name
        // are shown.
        if (icon == null) {
            findViewById(RInformation.getInt(mActivity, "id",
                    "ad_dcloud_icon_single")).setVisibility(View.GONE);

            ImageView imageview = (ImageView) findViewById(RInformation.getInt(
                    mActivity, "id", "ad_dcloud_icon"));

            imageview.setImageDrawable(AdSplashUtil.getApplicationIcon(mActivity));

            TextView textView = (TextView) findViewById(RInformation.getInt(
                    mActivity, "id", "ad_dcloud_name"));

            textView.setText(AdSplashUtil.getApplicationName(mActivity));


        } else {
            // A custom icon is shown alone, and the name and app-icon views are hidden.
            ImageView imageview = (ImageView) findViewById(RInformation.getInt(
                    mActivity, "id", "ad_dcloud_icon_single"));

            imageview.setVisibility(View.VISIBLE);

            imageview.setImageDrawable(icon);

            findViewById(RInformation.getInt(
                    mActivity, "id", "ad_dcloud_name")).setVisibility(View.GONE);

            findViewById(RInformation.getInt(
                    mActivity, "id", "ad_dcloud_icon")).setVisibility(View.GONE);

        }


        LayoutInflater layoutInflater = LayoutInflater.from(mActivity);
        // Inflated without attaching to a root, then added to the branded container explicitly.
        mMainView = (ViewGroup) layoutInflater.inflate(RInformation.getInt(mActivity, "layout", "ad_dcloud_main"), null, false);
        splashBg.addView(mMainView);

        mSplashViewContainer = (FrameLayout) mMainView.findViewById(RInformation.getInt(mActivity, "id", "ad_dcloud_main_img"));
        View adTxt = mMainView.findViewById(RInformation.getInt(mActivity, "id", "ad_dcloud_main_adtext"));
        // The layout's ad text label is hidden for this ad.
        adTxt.setVisibility(View.GONE);

    }


    /**
     * 绑定触摸与点击事件
     */
    private void bindClickEvent(final View view) {
        view.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 记录坐标点击位置
                if (event.getAction() == MotionEvent.ACTION_DOWN) { // 按下getX - 相对控件左边的距离
                    downPoint = new Point((int) event.getX(), (int) event.getY());
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    upPoint = new Point((int) event.getX(), (int) event.getY());
                }
                // Returning false leaves the event unconsumed, so the click listener still fires
                // with both points recorded.
                return false;
            }
        });

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mSplashAd.onAdClick(mActivity, view, downPoint, upPoint);
                mAd360Handler.commitData(41, "1");
            }
        });
    }

    public void onWillCloseSplash() {
        Logger.d("onWillCloseSplash", "APP初始化逻辑完成调用");
        isSplashClose = true;

        // Nothing closes here for a native ad with video. With no native ad, which is the case for
        // the handler's two- and three-argument constructors, or with a non-video ad, the splash
        // closes if 4500 ms passed with nothing shown or an immediate close was already requested.
        // Otherwise it stays open until closeAdImmediately.
        if (null == mSplashAd || !mSplashAd.hasVideo()) {
            if (hasShownEnough()) {
                onFinishShow();

            } else if (isAdCloseImmediately) {
                onFinishShow();
            }
        }

    }

    public void closeAdImmediately() {
        // The flag is set before finishing, so the state still reads as an immediate close.
        isAdCloseImmediately = true;
        onFinishShow();
    }

    /**
     * 判断拉取广告是否已超过4.5秒且广告仍未展示
     */
    private boolean hasShownEnough() {
        // True only when at least 4500 ms have passed since mPullBeginTime and no ad has been
        // shown. For example, 5000 ms with nothing shown closes the splash, but 3000 ms does not.
        return mAd360Handler != null && (System.currentTimeMillis() - mAd360Handler.mPullBeginTime >= 4500) && !mIsAdViewShow;
    }

    /**
     * 结束开屏展示
     */
    private void onFinishShow() {

        if (null != mCallBack) {
            // The callback is cleared after it fires, so a later close, such as onAdClose after
            // onWillCloseSplash, does not call the host twice.
            mCallBack.onCallBack(1, mAd360Handler.mOriginalAppid);
            mCallBack = null;
        }

        // After the handler is detached, hasShownEnough returns false and a second finish skips
        // this block.
        if (null != mAd360Handler) {
            mAd360Handler.setIsLoadFailed(false);
            //调用监听SplashView的消失事件
            mAd360Handler.onCloseSplash();
            mAd360Handler = null;
        }

        if (null != mMainView) {
            // This is the same container as mSplashViewContainer; emptying it removes the rendered
            // ad.
            FrameLayout container = (FrameLayout) mMainView.findViewById(RInformation.getInt(mActivity, "id", "ad_dcloud_main_img"));
            container.removeAllViews();
        }

    }

    private DisplayImageOptions getIconDisplayOptions() {
        // Built once and cached: disk and memory caching, no scaling, ARGB_8888 bitmaps and a
        // transparent placeholder while loading.
        if (mImageOptions == null) {
            ColorDrawable defaultDrawable = new ColorDrawable(Color.TRANSPARENT);
            mImageOptions = new DisplayImageOptions.Builder().cacheOnDisc(true)
                    .cacheInMemory(true).imageScaleType(ImageScaleType.NONE)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .showImageOnLoading(defaultDrawable).build();
        }
        return mImageOptions;
    }

    /**
     * The ISplash text and image setters are left empty for this view.
     */
    @Override
    public void setNameText(String str) {

    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {

    }

    public void onBack() {

    }
}
