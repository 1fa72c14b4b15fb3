/*
 * Shows a 360 ad-SDK ad inside the host's flow-ad container. The ad object can be a semi-native
 * ad, which this class inflates into a large-image or video layout and fills itself. It can also
 * be an express ad, which renders its own view asynchronously through SDK callbacks. renderBind
 * and setStyle both pick the path from the ad object's runtime type. The semi-native root view is
 * kept so a rebind can remove it and a configuration change can resize it. SDK callbacks feed the
 * container's rendering, dislike and download listeners and report show and click statistics
 * through commitExpressData.
 */
package io.dcloud.feature.ad.juhe360;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ak.torch.base.listener.TorchExpressInteractionListener;
import com.ak.torch.comm.semi.ApiSemiNativeActAdapter;
import com.ak.torch.common.presenter.TorchDownloadListener;
import com.ak.torch.common.presenter.TorchEventListener;
import com.ak.torch.common.presenter.TorchVideoListener;
import com.ak.torch.core.ad.TorchExpressAd;
import com.ak.torch.core.ad.TorchSemiNativeAd;
import com.ak.torch.core.loader.TorchVideoOption;
import com.ak.torch.core.view.TorchNativeMediaView;
import com.ak.torch.core.view.TorchNativeRootView;
import com.bumptech.glide.Glide;

import io.dcloud.RInformation;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.adapter.util.Logger;
import io.dcloud.feature.ad.AdFlowView;
import io.dcloud.feature.ad.IADFlowView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * One instance serves one container (parentView) and one ad object at a time; the view fields are
 * overwritten on every semi-native bind.
 */
public class AD360FlowView extends IADFlowView {
    private final String TAG = "AD360FlowView";
    /**
     * Root of the inflated semi-native layout; it stays null until a semi-native ad is bound, and
     * setStyle and configurationChange return early while it is null.
     */
    private FrameLayout mAdRootView;
    private Context mContext;

    /**
     * Views found in whichever layout was inflated last; express ads never set them, which is why
     * the download callbacks null-check mTvBtnText.
     */
    private ViewGroup mContentRootView;
    private TorchNativeMediaView mTorchNativeMediaView;
    private ImageView mImageView;
    private TextView mTvTitle;
    private TextView mTvDesc;
    private TextView mTvBtnText;

    private IWebview mWebView;

    /**
     * The SDK ad object set by bind or renderBind; its runtime type decides every later branch.
     */
    public Object mAdObject;
    private AdFlowView parentView;

    /**
     * Both ids are passed unchanged into every statistics call made by the show and click
     * callbacks.
     */
    private String mDclouAdpid;
    private String mAdpid;

    /**
     * Caches the container's webview and context so callbacks can use them without going back
     * through parentView.
     */
    public AD360FlowView(AdFlowView flowView, String adpid, String dclouAdpid) {
        this.parentView = flowView;
        this.mWebView = flowView.getIWebview();
        this.mContext = flowView.getContext();
        this.mAdpid = adpid;
        this.mDclouAdpid = dclouAdpid;
    }

    public FrameLayout getmAdRootView() {
        return mAdRootView;
    }

    @Override
    public void bind(Object dapterObject) {
        // Only stores the object; nothing is drawn until renderBind or setStyle runs.
        this.mAdObject = dapterObject;
    }

    @Override
    public void renderBind(Object adObject) {
        mAdObject = adObject;
        //渲染方式bind
        if (adObject instanceof TorchSemiNativeAd) {
            //渲染
            renderByType();
        } else if (adObject instanceof TorchExpressAd) {
            //渲染
            addExpressAdView();
        }
    }

    /**
     * On the first call the container is empty, so this registers the interaction listener and
     * calls render(); the view is added later in onAdRenderSuccess. Once the container has
     * children, a later call (for example from setStyle) skips rendering and re-adds the ad view
     * already held by the SDK, using the container's current margins and width.
     */
    private void addExpressAdView() {
        final TorchExpressAd torchExpressAd = (TorchExpressAd) mAdObject;
        if (parentView.getChildCount() > 0) {
            parentView.removeAllViews();
            FrameLayout.LayoutParams lPadding = new FrameLayout.LayoutParams(parentView.mInnerWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
            lPadding.topMargin = parentView.mInnerTop;
            lPadding.leftMargin = parentView.mInnerLeft;
            // Uses the view's current laid-out height; a view that has not been laid out yet
            // reports 0 here.
            lPadding.height = torchExpressAd.getAdView().getHeight();
            parentView.addView(torchExpressAd.getAdView(), lPadding);
        } else {
            torchExpressAd.setAdInteractionListener(
                    new TorchExpressInteractionListener<TorchExpressAd>() {
                        @Override
                        public void onAdRenderSuccess(TorchExpressAd ad, View view) {
                            Logger.d(TAG, "onAdRenderSuccess " + ad.getAdView().getHeight() + " = " + view.getHeight() + " = " + ((ViewGroup) view).getChildAt(0).getHeight());
                            // Clipping is set on the container before the rendered view is
                            // attached.
                            parentView.setClip();
                            FrameLayout.LayoutParams lPadding = new FrameLayout.LayoutParams(parentView.mInnerWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
                            lPadding.topMargin = parentView.mInnerTop;
                            lPadding.leftMargin = parentView.mInnerLeft;
                            parentView.addView(view, lPadding);
                        }

                        @Override
                        public void onAdRenderFailed(int code, String message) {
                            Logger.d(TAG, "onAdRenderFailed " + code + " = " + message);
                            // A code of -1 with zero width and height is how render failure
                            // reaches the container's listener.
                            parentView.callRenderingListener(-1, 0, 0);
                        }

                        @Override
                        public void onAdShow(TorchExpressAd torchExpressAd) {
                            // Event type 40 is sent on show and 41 on click, both in this listener
                            // and in eventListener.
                            commitExpressData(mContext, 40, mAdpid, mDclouAdpid);
                            View v = torchExpressAd.getAdView();
                            Logger.d(TAG, "onAdShow " + torchExpressAd.getAdView().getHeight() + " = " + v.getHeight());
                            // Converts pixels to dp by dividing by screen density, truncated to
                            // int; a 1080 px wide view at density 3.0 reports 360.
                            parentView.callRenderingListener(0, (int) (v.getWidth() / mContext.getResources().getDisplayMetrics().density), (int) (v.getHeight() / mContext.getResources().getDisplayMetrics().density));
                            // Pins the layout height to the measured height so the view keeps that
                            // size when the container redraws; the cast expects FrameLayout params
                            // on the view.
                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) v.getLayoutParams();
                            layoutParams.height = v.getHeight();
                            v.setLayoutParams(layoutParams);
                            parentView.reDraw();
                        }

                        @Override
                        public void onAdClose(TorchExpressAd ad) {
                            Logger.d(TAG, "onAdClose " + ad.getAdView().getHeight());
                            // Closing destroys the SDK ad, empties the container and fires the
                            // dislike listener with an empty reason.
                            torchExpressAd.destroy();
                            parentView.removeAllViews();
                            parentView.callDislikeListener("");
                        }

                        @Override
                        public void onAdClick(TorchExpressAd torchExpressAd) {
                            commitExpressData(mContext, 41, mAdpid, mDclouAdpid);
                            Logger.d(TAG, "onAdClick " + torchExpressAd.getAdView().getHeight());
                        }
                    }
            );
            torchExpressAd.render();
        }
    }

    /**
     * Only show modes 10 and 13 are handled; any other mode inflates nothing, so mAdRootView and
     * the views keep their previous values.
     */
    private void renderByType() {
        //渲染方式bind
        TorchSemiNativeAd torchSemiNativeAd = (TorchSemiNativeAd) mAdObject;
        int showMode = torchSemiNativeAd.getShowMode();
        // 10: 大图, 13: 视频
        switch (showMode) {
            case 10:
                bindLargeImageAd();
                break;
            case 13:
                bindVideoImageAd();
                break;
        }
    }

    /**
     * Removes the previous root before a new layout is inflated, so rebinding never leaves two
     * copies in the container.
     */
    private void preBindView() {
        if (mAdRootView != null) {
            parentView.removeView(mAdRootView);
        }
    }

    /**
     * Must run after a bind method has set mAdRootView, mTvBtnText and parentView.mInnerHeight,
     * because all three are read here.
     */
    private void afterBindView() {
        TorchSemiNativeAd torchSemiNativeAd = (TorchSemiNativeAd) mAdObject;
        // When isLayoutAdapt is set, the height wraps the content rather than mInnerHeight.
        FrameLayout.LayoutParams lPadding = new FrameLayout.LayoutParams(parentView.mInnerWidth, parentView.isLayoutAdapt ? FrameLayout.LayoutParams.WRAP_CONTENT : parentView.mInnerHeight);
        lPadding.topMargin = parentView.mInnerTop;
        lPadding.leftMargin = parentView.mInnerLeft;
        parentView.addView(mAdRootView, lPadding);
        // 2: 下载类广告
        if (torchSemiNativeAd.getActionType() != 2) {
            mTvBtnText.setText(torchSemiNativeAd.getButtonText());
        } else {
            mTvBtnText.setText(getDownLoadStatus(torchSemiNativeAd));
        }

        // Listeners are attached last, after the view is in the container and the button already
        // has its text.
        torchSemiNativeAd.setEventListener(eventListener);
        torchSemiNativeAd.setDownloadListener(downloadListener);
    }

    private void bindLargeImageAd() {
        final TorchSemiNativeAd ad = (TorchSemiNativeAd) mAdObject;
        preBindView();
        // Layout and view ids are looked up by resource name at runtime through RInformation, so
        // the names must match the packaged resources.
        int resId = RInformation.getInt(mContext, "layout", "ad_360_large_pic");
        mAdRootView = (FrameLayout) LayoutInflater.from(mContext).inflate(resId, null);

        //native root view
        int native_root_id = RInformation.getInt(mContext, "id", "native_root");
        TorchNativeRootView nativeRootView = (TorchNativeRootView) mAdRootView.findViewById(native_root_id);


        int id = RInformation.getInt(mContext, "id", "rootWrapper_360");
        mContentRootView = mAdRootView.findViewById(id);

        id = RInformation.getInt(mContext, "id", "iv_listitem_image");
        mImageView = mAdRootView.findViewById(id);

        id = RInformation.getInt(mContext, "id", "tv_listitem_ad_title");
        mTvTitle = (TextView) mAdRootView.findViewById(id);

        id = RInformation.getInt(mContext, "id", "tv_listitem_ad_desc");
        mTvDesc = (TextView) mAdRootView.findViewById(id);

        id = RInformation.getInt(mContext, "id", "btn_listitem_creative");
        mTvBtnText = (TextView) mAdRootView.findViewById(id);

        // Only the button and the content wrapper are registered as clickable views with the SDK.
        List<View> clickView = new ArrayList<>();
        clickView.add(mTvBtnText);
        clickView.add(mContentRootView);
        ad.bindAdToView(nativeRootView, clickView);

        mTvTitle.setText(ad.getTitle());
        mTvDesc.setText(ad.getDescription());


        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();

        // The image is given the computed content height, and the container's inner height becomes
        // top plus content plus bottom, truncated. For example, 40 + 200.5 + 50 gives 290.
        float contentHeight = getContentHeight(mWebView.getContext(), ad, parentView.mInnerWidth);
        float topH = getTopHeight(mContext, ad);
        float bottomH = getBottomHeight(mWebView.getContext());
        params.height = (int) contentHeight;
        mImageView.setLayoutParams(params);
        parentView.requestLayout();
        parentView.invalidate();
        // This value must be written before afterBindView, which uses it as the root's height when
        // isLayoutAdapt is false.
        parentView.mInnerHeight = (int) (topH + contentHeight + bottomH);

        //Glide
        Glide.with(mContext)
                .load(ad.getContentImg())
                .into(mImageView);
        afterBindView();
    }

    private void bindVideoImageAd() {
        final TorchSemiNativeAd ad = (TorchSemiNativeAd) mAdObject;
        preBindView();
        // Video options and the video listener are set on the ad before the media view is bound
        // further down.
        setVideoOption(ad);
        int resId = RInformation.getInt(mContext, "layout", "ad_360_large_video");
        mAdRootView = (FrameLayout) LayoutInflater.from(mContext).inflate(resId, null);

        //native root view
        int id = RInformation.getInt(mContext, "id", "native_root");
        TorchNativeRootView nativeRootView = (TorchNativeRootView) mAdRootView.findViewById(id);

        //内容区域布局
        id = RInformation.getInt(mContext, "id", "rootWrapper_360");
        mContentRootView = mAdRootView.findViewById(id);

        id = RInformation.getInt(mContext, "id", "iv_listitem_video");
        mTorchNativeMediaView = mAdRootView.findViewById(id);

        id = RInformation.getInt(mContext, "id", "tv_listitem_ad_title");
        mTvTitle = (TextView) mAdRootView.findViewById(id);

        id = RInformation.getInt(mContext, "id", "tv_listitem_ad_desc");
        mTvDesc = (TextView) mAdRootView.findViewById(id);

        id = RInformation.getInt(mContext, "id", "btn_listitem_creative");
        mTvBtnText = (TextView) mAdRootView.findViewById(id);

        //bind
        List<View> clickView = new ArrayList<>();
        clickView.add(mTvBtnText);
        clickView.add(mContentRootView);
        ad.bindAdToView(nativeRootView, clickView);

        //填充数据
        mTvTitle.setText(ad.getTitle());
        mTvDesc.setText(ad.getDescription());



        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTorchNativeMediaView.getLayoutParams();

        float contentHeight = getContentHeight(mWebView.getContext(), ad, parentView.mInnerWidth);
        float topH = getTopHeight(mWebView.getContext(), ad);
        float bottomH = getBottomHeight(mWebView.getContext());

        params.height = (int) contentHeight;
        mTorchNativeMediaView.setLayoutParams(params);
        parentView.requestLayout();
        parentView.invalidate();
        // Same height rule as the large-image path: the stored inner height is top plus content
        // plus bottom, truncated.
        parentView.mInnerHeight = (int) (topH + contentHeight + bottomH);

        //媒体处理
        ad.bindMediaView(mTorchNativeMediaView);
        afterBindView();
    }

    /**
     * Maps getAPPStatus values 0 to 6 to fixed Chinese labels (download now, downloading,
     * continue, tap to install, failed, canceled, installed). Any other value falls back to the
     * ad's own button text.
     */
    private String getDownLoadStatus(TorchSemiNativeAd ad) {
        String btmTitle = "";
        int appStatus = ad.getAPPStatus();
        switch (appStatus) {
            case 0:
                btmTitle = "立即下载";
                break;
            case 1:
                btmTitle = "下载中";
                break;
            case 2:
                btmTitle = "继续";
                break;
            case 3:
                btmTitle = "点击安装";
                break;
            case 4:
                btmTitle = "下载失败";
                break;
            case 5:
                btmTitle = "下载取消";
                break;
            case 6:
                btmTitle = "已安装";
                break;
            default:
                btmTitle = ad.getButtonText();
                break;
        }
        return btmTitle;
    }

    /**
     * Every callback only logs; video events are not forwarded to the container.
     */
    private TorchVideoListener videoListener = new TorchVideoListener<ApiSemiNativeActAdapter>() {
        @Override
        public void onVideoLoad(ApiSemiNativeActAdapter apiSemiNativeActAdapter) {
            Logger.d("AdFlowView", "onVideoLoad");
        }

        @Override
        public void onVideoError(ApiSemiNativeActAdapter apiSemiNativeActAdapter, int i, String s) {
            Logger.d("AdFlowView", "onVideoError");
        }

        @Override
        public void onVideoStart(ApiSemiNativeActAdapter apiSemiNativeActAdapter) {
            Logger.d("AdFlowView", "onVideoStart");
        }

        @Override
        public void onVideoPaused(ApiSemiNativeActAdapter apiSemiNativeActAdapter) {
            Logger.d("AdFlowView", "onVideoPaused");
        }

        @Override
        public void onVideoContinue(ApiSemiNativeActAdapter apiSemiNativeActAdapter) {
            Logger.d("AdFlowView", "onVideoContinue");

        }

        @Override
        public void onVideoCompleted(ApiSemiNativeActAdapter apiSemiNativeActAdapter) {
            Logger.d("AdFlowView", "onVideoCompleted");
        }
    };

    /**
     * Each callback refreshes the button label from the current status and forwards the raw status
     * to the container. The progress callback appends a full-width colon, the percentage and "%",
     * so status 1 at 45 shows the downloading label followed by "：45%".
     */
    private TorchDownloadListener downloadListener = new TorchDownloadListener<ApiSemiNativeActAdapter>() {
        @Override
        public void onDownloadStart(ApiSemiNativeActAdapter apiSemiNativeActAdapter) {
            if (mTvBtnText != null) {
                mTvBtnText.setText(getDownLoadStatus(apiSemiNativeActAdapter));
            }
            callDownloadListener(apiSemiNativeActAdapter.getAPPStatus());
        }

        @Override
        public void onDownloadProgress(ApiSemiNativeActAdapter apiSemiNativeActAdapter, int progress) {
            if (mTvBtnText != null) {
                mTvBtnText.setText(getDownLoadStatus(apiSemiNativeActAdapter) + "：" + progress + "%");
            }
            callDownloadListener(apiSemiNativeActAdapter.getAPPStatus());
        }

        @Override
        public void onDownloadCompleted(ApiSemiNativeActAdapter apiSemiNativeActAdapter) {
            if (mTvBtnText != null) {
                mTvBtnText.setText(getDownLoadStatus(apiSemiNativeActAdapter));
            }
            callDownloadListener(apiSemiNativeActAdapter.getAPPStatus());
        }

        @Override
        public void onDownloadFailed(ApiSemiNativeActAdapter apiSemiNativeActAdapter) {
            if (mTvBtnText != null) {
                mTvBtnText.setText(getDownLoadStatus(apiSemiNativeActAdapter));
            }
            callDownloadListener(apiSemiNativeActAdapter.getAPPStatus());
        }

        @Override
        public void onDownloadCanceled(ApiSemiNativeActAdapter apiSemiNativeActAdapter) {
            if (mTvBtnText != null) {
                mTvBtnText.setText(getDownLoadStatus(apiSemiNativeActAdapter));
            }
            callDownloadListener(apiSemiNativeActAdapter.getAPPStatus());
        }

        @Override
        public void onDownloadPaused(ApiSemiNativeActAdapter apiSemiNativeActAdapter) {
            if (mTvBtnText != null) {
                mTvBtnText.setText(getDownLoadStatus(apiSemiNativeActAdapter));
            }
            callDownloadListener(apiSemiNativeActAdapter.getAPPStatus());
        }

        @Override
        public void onDownloadContinued(ApiSemiNativeActAdapter apiSemiNativeActAdapter) {
            if (mTvBtnText != null) {
                mTvBtnText.setText(getDownLoadStatus(apiSemiNativeActAdapter));
            }
            callDownloadListener(apiSemiNativeActAdapter.getAPPStatus());
        }

        @Override
        public void onInstallCompleted(ApiSemiNativeActAdapter apiSemiNativeActAdapter, String str) {
            if (mTvBtnText != null) {
                mTvBtnText.setText(getDownLoadStatus(apiSemiNativeActAdapter));
            }
            callDownloadListener(apiSemiNativeActAdapter.getAPPStatus());
        }
    };

    /**
     * Shows report event 40 and creative clicks report event 41; a plain onAdClick only logs and
     * sends no statistic.
     */
    private TorchEventListener eventListener = new TorchEventListener<ApiSemiNativeActAdapter>() {
        @Override
        public void onAdShow(ApiSemiNativeActAdapter apiSemiNativeActAdapter) {
            Logger.d("AdFlowView", "onAdShow");
            commitExpressData(mContext, 40, mAdpid, mDclouAdpid);
        }

        @Override
        public void onAdClick(ApiSemiNativeActAdapter apiSemiNativeActAdapter) {
            Logger.d("AdFlowView", "onAdClick");
        }

        @Override
        public void onAdCreativeClick(ApiSemiNativeActAdapter apiSemiNativeActAdapter) {
            Logger.d("AdFlowView", "onAdCreativeClick");
            commitExpressData(mContext, 41, mAdpid, mDclouAdpid);
        }
    };

    @Override
    public void setStyle(JSONObject styles, boolean isBootFirst) {
        if (mAdObject instanceof TorchSemiNativeAd) {
            if (mAdRootView == null) {
                return;
            }
            renderByType();

        } else if (mAdObject instanceof TorchExpressAd) {
            addExpressAdView();
        }
    }

    @Override
    public void configurationChange() {
        if (mAdRootView == null) {
            return;
        }
        FrameLayout.LayoutParams lPadding = new FrameLayout.LayoutParams(parentView.mInnerWidth, parentView.isLayoutAdapt ? FrameLayout.LayoutParams.WRAP_CONTENT : parentView.mInnerHeight);
        lPadding.topMargin = parentView.mInnerTop;
        lPadding.leftMargin = parentView.mInnerLeft;
        mAdRootView.setLayoutParams(lPadding);
        mAdRootView.requestLayout();
    }


    // 下载信息回调接口
    private void callDownloadListener(int status) {
        if (parentView != null) {
            parentView.callDownloadListener(status);
        }
    }

    @Override
    public void clearNativeViewData() {
        if (mAdObject != null && mAdObject instanceof TorchSemiNativeAd) {
            ((TorchSemiNativeAd) mAdObject).onAdClosed();
        }
    }

    @Override
    public void changeDownloadStatus() {
        if (mAdObject != null && mAdObject instanceof TorchSemiNativeAd) {
            ((TorchSemiNativeAd) mAdObject).changeDownloadStatus();
        }
    }

    // 返回广告平台的原始广告对象
    @Override
    public Object getADData() {
        // Returns whatever bind or renderBind stored last, or null if neither has run.
        return mAdObject;
    }

    /**
     * Video autoplays with sound off, and the SDK shows the given label text on the video.
     */
    private void setVideoOption(TorchSemiNativeAd nativeActAd) {
        TorchVideoOption option = new TorchVideoOption.Builder()
                .setLabelText("查看更多")
                .setAutoPlay(true)
                .setSound(false)
                .build();
        nativeActAd.setVideoOption(option);
        nativeActAd.setVideoListener(videoListener);
    }

    /**
     * These three methods only pass through to HeightUtil, so both bind paths share one height
     * rule.
     */
    public float getContentHeight(Context context, TorchSemiNativeAd semiNativeAd, int innerWidth) {
        return HeightUtil.getContentHeight(context, semiNativeAd, innerWidth);
    }

    public float getTopHeight(Context context, TorchSemiNativeAd semiNativeAd) {
        return HeightUtil.getTopHeight(context, semiNativeAd);
    }

    public float getBottomHeight(Context context) {
        return HeightUtil.getBottomHeight(context);
    }

    /**
     * 分类统计
     *
     * @param context
     * @param eventType
     * @param adpid
     * @param dcloudAdpid
     */
    public static void commitExpressData(Context context, Integer eventType, String adpid, String dcloudAdpid) {
        // Fills in the fixed strings "360" and "69" and passes the caller's event type and both
        // ids to commitAdData.
        commitAdData(context, eventType, "360", "69", adpid, dcloudAdpid);
    }

    /**
     * 激励视频
     * 激励视频时候调用
     *
     * @param context
     * @param eventType
     * @param adpid
     * @param dcloudAdpid
     */
    public static void commitRewardData(Context context, Integer eventType, String adpid, String dcloudAdpid) {
        // Same as commitExpressData except that the second fixed string is "80".
        commitAdData(context, eventType, "360", "80", adpid, dcloudAdpid);
    }
}
