/*
 * Renders a loaded ad object into an AdView that sits inside a Weex component, and keeps that
 * component's height in step with the ad. renderingBind is the entry point. It stores the context,
 * width, component and ad ids in fields, clears the AdView and then takes one of two paths. A
 * TorchSemiNativeAd gets an inflated image or video layout with its text and listeners. A
 * TorchExpressAd is rendered by its SDK and attached only when rendering succeeds. The listeners
 * are long-lived and read those fields when an event fires, so they always report against the most
 * recently bound ad ids. Show and click events from both ad kinds go to the same commitExpressData
 * target, with codes 40 and 41.
 */
package io.dcloud.feature.weex_ad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.taobao.weex.bridge.WXBridgeManager;
import com.taobao.weex.ui.component.WXComponent;

import io.dcloud.RInformation;
import io.dcloud.common.adapter.util.Logger;
import io.dcloud.common.adapter.util.PlatformUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * 360广告渲染
 */
public class AdType360 implements IAdType {
    /**
     * Log tag used by the express-ad callbacks; the semi-native listeners log under "AdFlowView"
     * instead.
     */
    private final String TAG = "AdType360";
    /**
     * The ad currently bound. renderingBind compares it by identity, so binding the same object
     * again returns at once and keeps the existing views and listeners.
     */
    public Object mAdObject;
    /**
     * Read from the params keys "adid_ad" and "adid_dcloud" on each new bind, and sent with every
     * commitExpressData report.
     */
    private String mAdpid, mDclouAdpid;
    /**
     * The title, description and button views are looked up again on every semi-native bind; they
     * stay null until the first such bind, which is why the download callbacks check mTvBtnText
     * for null.
     */
    private TextView mTvTitle;
    private TextView mTvDesc;
    private TextView mTvBtnText;
    /**
     * Optional receiver of raw download status values; callDownloadListener skips it while it is
     * null.
     */
    private JsDownloadListener mJsDownloadListener;
    private Context mContext;
    private WXComponent mWXComponent;
    private ImageView mImageView;
    private TorchNativeMediaView mTorchNativeMediaView;
    private ViewGroup mContentRootView;
    /**
     * Container owned by the caller; it is emptied on every new bind and when an express ad is
     * closed.
     */
    private AdView mAdView;
    /**
     * Ad width passed to getContentHeight to size the image or video area.
     */
    private int mAdWidth;
    /**
     * Root of the inflated semi-native layout; it is replaced on each bind and added to mAdView by
     * renderByType.
     */
    private FrameLayout mAdRootView;
    private TorchNativeRootView mTorchNativeRootView;

    /**
     * Always returns this. The casts on params mean both id values must be Strings or absent,
     * since absent gives null. An adObject of any other type still replaces mAdObject and clears
     * the view, leaving the AdView empty.
     */
    public IAdType renderingBind(Context context, AdView adView, Object adObject, Map params, int adWidth, WXComponent component) {
        // Skipping here avoids inflating a second layout and registering the listeners twice for
        // an ad that is already on screen.
        if (mAdObject == adObject) {
            return this;
        }
        this.mAdView = adView;
        this.mContext = context;
        this.mAdWidth = adWidth;
        // Only a previous semi-native ad is told it was closed; a previous express ad is simply
        // dropped from the view by removeAllViews below.
        if (mAdObject != null) {
            // 关闭上一个广告
            if (mAdObject instanceof TorchSemiNativeAd) ((TorchSemiNativeAd) mAdObject).onAdClosed();
        }
        mAdObject = adObject;
        this.mWXComponent = component;
        this.mAdpid = (String) params.get("adid_ad");
        this.mDclouAdpid = (String) params.get("adid_dcloud");
        // Clearing before the type dispatch means an unsupported ad or show mode leaves nothing
        // from the previous ad on screen.
        adView.removeAllViews();
        if (adObject instanceof TorchSemiNativeAd) {
            renderByType();
        } else if (adObject instanceof TorchExpressAd) {
            addExpressAdView();
        }
        return this;
    }

    /**
     * 添加模板广告view
     */
    private void addExpressAdView() {
        // The listener is registered before render() so that the render callbacks reach it; the ad
        // view is attached only inside onAdRenderSuccess.
        TorchExpressAd torchExpressAd = (TorchExpressAd) mAdObject;

        torchExpressAd.setAdInteractionListener(new TorchExpressInteractionListener<TorchExpressAd>() {
            @Override
            public void onAdRenderSuccess(TorchExpressAd ad, View view) {
                Logger.d(TAG, "onAdRenderSuccess1 " + ad.getAdView().getHeight() + " = " + view.getHeight() + " = " + ((ViewGroup) view).getChildAt(0).getHeight());
                // The SDK view fills the width and wraps its content, inside a LinearLayout
                // wrapper whose height is fixed at 2000 pixels.
                LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                LinearLayout linearLayout = new LinearLayout(mContext);
                LinearLayout.LayoutParams wrapperParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 2000);
                mAdView.addView(linearLayout, wrapperParams);
                linearLayout.addView(view, viewParams);
                // 延迟后按广告view的实际高度更新组件高度
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs 200 ms after posting, after a layout pass, so getHeight reflects
                        // the measured view rather than 0.
                        Logger.d(TAG, "RenderStatusReceiver onAdRenderSuccess2 height " + view.getHeight() + " = " + view.getMeasuredHeight() + " = " + view.getLayoutParams().height);
                        // Pushes the measured pixel height to the Weex node identified by instance
                        // id and ref, so the component resizes to fit the ad.
                        WXBridgeManager.getInstance().setStyleHeight(mWXComponent.getInstanceId(), mWXComponent.getRef(), view.getHeight());
                    }
                }, 200);
            }

            @Override
            public void onAdRenderFailed(int code, String msg) {
                Logger.d(TAG, "onAdRenderFailed " + code + " = " + msg);
            }

            @Override
            public void onAdShow(TorchExpressAd ad) {
                // Child 0 of the SDK's ad view is read only for the log line below.
                View view = ((ViewGroup) ad.getAdView()).getChildAt(0);
                Logger.d(TAG, "onAdShow " + ad.getAdView().getHeight() + " = " + view.getHeight());

                // A second height update, 500 ms after the show event, overrides the value set
                // after render with the ad view's height at that moment.
                ad.getAdView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d(TAG, "RenderStatusReceiver onAdShow height " + ad.getAdView().getHeight() + " = " + ad.getAdView().getMeasuredHeight());
                        WXBridgeManager.getInstance().setStyleHeight(mWXComponent.getInstanceId(), mWXComponent.getRef(), ad.getAdView().getHeight());
                    }
                }, 500);

                // Reports code 40 on show. onAdClick below sends 41 with the same arguments, and
                // the semi-native eventListener uses the same pair.
                PlatformUtil.invokeMethod("io.dcloud.feature.ad.juhe360.AD360FlowView", "commitExpressData", null,
                        new Class[]{Context.class, Integer.class, String.class, String.class},
                        new Object[]{mContext, 40, mAdpid, mDclouAdpid});
            }

            @Override
            public void onAdClose(TorchExpressAd ad) {
                Logger.d(TAG, "onAdClose " + ad.getAdView().getHeight());
                // Destroys the ad, empties the container and sets the component height to 0 so it
                // collapses. It then notifies the AdView's dislike listener, if one is set, with
                // an empty string.
                torchExpressAd.destroy();
                mAdView.removeAllViews();
                WXBridgeManager.getInstance().setStyleHeight(mWXComponent.getInstanceId(), mWXComponent.getRef(), 0);
                if (mAdView.mOnDislikeListener != null) {
                    mAdView.mOnDislikeListener.onDislike("");
                }
            }

            @Override
            public void onAdClick(TorchExpressAd ad) {
                Logger.d(TAG, "onAdClick " + ad.getAdView().getHeight());
                PlatformUtil.invokeMethod("io.dcloud.feature.ad.juhe360.AD360FlowView", "commitExpressData", null,
                        new Class[]{Context.class, Integer.class, String.class, String.class},
                        new Object[]{mContext, 41, mAdpid, mDclouAdpid});
            }
        });
        // Starts rendering; success or failure comes back through the listener set above.
        torchExpressAd.render();

    }

    /**
     * The bind methods inflate the layout and fill the view fields; this method then attaches the
     * root, sets the button text and registers the listeners. Title and description are set again
     * here after the bind method already set them.
     */
    private void renderByType() {
        TorchSemiNativeAd torchSemiNativeAd = (TorchSemiNativeAd) mAdObject;
        // Show mode 10 uses the large image layout and 13 uses the video layout. Any other mode
        // has no layout and leaves the AdView empty.
        switch (torchSemiNativeAd.getShowMode()) {
            case 10:
                bindLargeImageAd();
                break;
            case 13:
                bindVideoImageAd();
                break;
            default: {
                return;
            }
        }
        // Reached only for show modes 10 and 13, because the default branch returns before the
        // root is added.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mAdView.addView(mAdRootView, layoutParams);

        mTvTitle.setText(torchSemiNativeAd.getTitle());
        mTvDesc.setText(torchSemiNativeAd.getDescription());
        Logger.d("AdView", "renderingBind inner 2 ");
        // An action type of 2 takes its button text from the app download status; any other value
        // uses the ad's own button text. For example, action type 2 with app status 3 shows
        // "点击安装".
        if (torchSemiNativeAd.getActionType() != 2) {
            mTvBtnText.setText(torchSemiNativeAd.getButtonText());
        } else {
            mTvBtnText.setText(getDownLoadStatus(torchSemiNativeAd));
        }
        // Registered after the views exist, so download callbacks can update mTvBtnText straight
        // away.
        torchSemiNativeAd.setEventListener(eventListener);
        torchSemiNativeAd.setDownloadListener(downloadListener);
    }

    /**
     * 设置大图广告
     */
    private void bindLargeImageAd() {
        TorchSemiNativeAd torchSemiNativeAd = (TorchSemiNativeAd) mAdObject;
        // Resource ids are resolved by type and name through RInformation, not through compiled R
        // constants.
        int layoutResId = RInformation.getInt(mContext, "layout", "ad_360_large_pic");
        mAdRootView = (FrameLayout) LayoutInflater.from(mContext).inflate(layoutResId, null);
        int rootResId = RInformation.getInt(mContext, "id", "native_root");
        mTorchNativeRootView = mAdRootView.findViewById(rootResId);
        int wrapperResId = RInformation.getInt(mContext, "id", "rootWrapper_360");
        mContentRootView = mAdRootView.findViewById(wrapperResId);
        int imageViewResId = RInformation.getInt(mContext, "id", "iv_listitem_image");
        mImageView = mAdRootView.findViewById(imageViewResId);
        int tvTitleResId = RInformation.getInt(mContext, "id", "tv_listitem_ad_title");
        mTvTitle = mAdRootView.findViewById(tvTitleResId);
        int tvDescResId = RInformation.getInt(mContext, "id", "tv_listitem_ad_desc");
        mTvDesc = mAdRootView.findViewById(tvDescResId);
        int tvBtnResId = RInformation.getInt(mContext, "id", "btn_listitem_creative");
        mTvBtnText = mAdRootView.findViewById(tvBtnResId);

        // Both the creative button and the content wrapper are clickable; the video variant
        // registers only the wrapper.
        ArrayList<View> clickView = new ArrayList<>();
        clickView.add(mTvBtnText);
        clickView.add(mContentRootView);
        torchSemiNativeAd.bindAdToView(mTorchNativeRootView, clickView);
        mTvTitle.setText(torchSemiNativeAd.getTitle());
        mTvDesc.setText(torchSemiNativeAd.getDescription());
        // The cast needs the image view's parent in the inflated layout to be a RelativeLayout.
        RelativeLayout.LayoutParams topParams = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
        // 图片高度根据广告宽度计算
        float imgHeight = getContentHeight(mContext, mAdObject, mAdWidth);
        getTopHeight(mContext, mAdObject);
        getBottomHeight(mContext);
        // The float height is truncated by the int cast, so 412.8 becomes 412 pixels.
        topParams.height = (int) imgHeight;
        mImageView.setLayoutParams(topParams);

        // Glide loads the content image into the image view asynchronously.
        Glide.with(mContext).load(torchSemiNativeAd.getContentImg()).into(mImageView);
    }

    /**
     * 设置带Video的广告
     */
    private void bindVideoImageAd() {
        TorchSemiNativeAd torchSemiNativeAd = (TorchSemiNativeAd) mAdObject;
        // Video options and the video listener are set before the media view is bound at the end
        // of this method.
        setVideoOption(torchSemiNativeAd);
        int layoutResId = RInformation.getInt(mContext, "layout", "ad_360_large_video");
        mAdRootView = (FrameLayout) LayoutInflater.from(mContext).inflate(layoutResId, null);
        int rootResId = RInformation.getInt(mContext, "id", "native_root");
        mTorchNativeRootView = mAdRootView.findViewById(rootResId);

        int wrapperResId = RInformation.getInt(mContext, "id", "rootWrapper_360");
        mContentRootView = mAdRootView.findViewById(wrapperResId);

        int videoResId = RInformation.getInt(mContext, "id", "iv_listitem_video");
        mTorchNativeMediaView = mAdRootView.findViewById(videoResId);

        int tvTitleResId = RInformation.getInt(mContext, "id", "tv_listitem_ad_title");
        mTvTitle = mAdRootView.findViewById(tvTitleResId);

        int tvContentResId = RInformation.getInt(mContext, "id", "tv_listitem_ad_desc");
        mTvDesc = mAdRootView.findViewById(tvContentResId);

        int btnResId = RInformation.getInt(mContext, "id", "btn_listitem_creative");
        mTvBtnText = mAdRootView.findViewById(btnResId);

        ArrayList<View> clickView = new ArrayList<>();
        clickView.add(mContentRootView);
        torchSemiNativeAd.bindAdToView(mTorchNativeRootView, clickView);
        mTvTitle.setText(torchSemiNativeAd.getTitle());
        mTvDesc.setText(torchSemiNativeAd.getDescription());
        // The media view's parent in this layout must be a RelativeLayout for this cast.
        RelativeLayout.LayoutParams topParams = (RelativeLayout.LayoutParams) mTorchNativeMediaView.getLayoutParams();
        // 视频区域高度根据广告宽度计算
        float imgHeight = getContentHeight(mContext, mAdObject, mAdWidth);
        getTopHeight(mContext, mAdObject);
        getBottomHeight(mContext);
        topParams.height = (int) imgHeight;
        mTorchNativeMediaView.setLayoutParams(topParams);
        // Bound after its height is set, so the media view is attached to the ad at its final
        // size.
        torchSemiNativeAd.bindMediaView(mTorchNativeMediaView);
    }

    /**
     * 设置视频
     *
     * @param torchSemiNativeAd 广告类
     */
    private void setVideoOption(TorchSemiNativeAd torchSemiNativeAd) {
        // The video autoplays with sound off and uses "查看更多" as its label text.
        TorchVideoOption.Builder builder = new TorchVideoOption.Builder();
        builder.setLabelText("查看更多");
        builder.setAutoPlay(true);
        builder.setSound(false);
        torchSemiNativeAd.setVideoOption(builder.build());
        torchSemiNativeAd.setVideoListener(videoListener);
    }

    /**
     * 获取文字描述
     *
     * @return 文字描述
     */
    private String getDownLoadStatus(TorchSemiNativeAd torchSemiNativeAd) {
        // Maps app status to button text: 0 "立即下载", 1 "下载中", 2 "继续", 3 "点击安装", 4 "下载失败", 5 "下载取消",
        // 6 "已安装". Any other value falls back to the ad's own button text.
        String clickText;
        switch (torchSemiNativeAd.getAPPStatus()) {
            case 0: {
                clickText = "立即下载";
                break;
            }
            case 1: {
                clickText = "下载中";
                break;
            }
            case 3: {
                clickText = "点击安装";
                break;
            }
            case 6: {
                clickText = "已安装";
                break;
            }
            case 4: {
                clickText = "下载失败";
                break;
            }
            case 5: {
                clickText = "下载取消";
                break;
            }
            case 2: {
                clickText = "继续";
                break;
            }
            default: {
                clickText = torchSemiNativeAd.getButtonText();
                break;
            }

        }
        return clickText;
    }

    /**
     * 下载回调
     *
     * @param status 下载状态
     */
    private void callDownloadListener(int status) {
        // The forwarding is optional; with no receiver set, status updates only change the button
        // text.
        if (mJsDownloadListener != null) {
            mJsDownloadListener.onDownloadListener(status);
        }
    }

    /**
     * One instance is shared across every bind of this object and reads mContext and the ad ids
     * when each event fires, so reports use the ids of the latest bind.
     */
    private final TorchEventListener eventListener = new TorchEventListener<ApiSemiNativeActAdapter>() {
        @Override
        public void onAdShow(ApiSemiNativeActAdapter torchSemiNativeAdAdapter) {
            Logger.d("AdFlowView", "onAdShow");
            PlatformUtil.invokeMethod("io.dcloud.feature.ad.juhe360.AD360FlowView", "commitExpressData", null,
                    new Class[]{Context.class, Integer.class, String.class, String.class},
                    new Object[]{mContext, 40, mAdpid, mDclouAdpid});
        }

        @Override
        public void onAdClick(ApiSemiNativeActAdapter torchSemiNativeAdAdapter) {
            // A plain ad click only logs; a report with code 41 is sent only from
            // onAdCreativeClick.
            Logger.d("AdFlowView", "onAdClick");

        }

        @Override
        public void onAdCreativeClick(ApiSemiNativeActAdapter torchSemiNativeAdAdapter) {
            Logger.d("AdFlowView", "onAdCreativeClick");
            PlatformUtil.invokeMethod("io.dcloud.feature.ad.juhe360.AD360FlowView", "commitExpressData", null,
                    new Class[]{Context.class, Integer.class, String.class, String.class},
                    new Object[]{mContext, 41, mAdpid, mDclouAdpid});
        }
    };


    /**
     * 下载监听
     */
    private final TorchDownloadListener downloadListener = new TorchDownloadListener<ApiSemiNativeActAdapter>() {
        // Each callback refreshes the button text from the current app status and forwards that
        // status. onDownloadProgress also appends the percentage, so status 1 at progress 45 shows
        // "下载中：45%".
        @Override
        public void onDownloadStart(ApiSemiNativeActAdapter torchSemiNativeAdAdapter) {
            if (mTvBtnText != null) {
                mTvBtnText.setText(getDownLoadStatus(torchSemiNativeAdAdapter));
            }
            callDownloadListener(torchSemiNativeAdAdapter.getAPPStatus());
        }

        @Override
        public void onDownloadProgress(ApiSemiNativeActAdapter torchSemiNativeAdAdapter, int progress) {
            if (mTvBtnText != null) {
                mTvBtnText.setText(getDownLoadStatus(torchSemiNativeAdAdapter) + ("：" + progress + "%"));
            }
            callDownloadListener(torchSemiNativeAdAdapter.getAPPStatus());
        }

        @Override
        public void onDownloadCompleted(ApiSemiNativeActAdapter torchSemiNativeAdAdapter) {
            if (mTvBtnText != null) {
                mTvBtnText.setText(getDownLoadStatus(torchSemiNativeAdAdapter));
            }
            callDownloadListener(torchSemiNativeAdAdapter.getAPPStatus());
        }

        @Override
        public void onDownloadFailed(ApiSemiNativeActAdapter torchSemiNativeAdAdapter) {
            if (mTvBtnText != null) {
                mTvBtnText.setText(getDownLoadStatus(torchSemiNativeAdAdapter));
            }
            callDownloadListener(torchSemiNativeAdAdapter.getAPPStatus());
        }

        @Override
        public void onDownloadCanceled(ApiSemiNativeActAdapter torchSemiNativeAdAdapter) {
            if (mTvBtnText != null) {
                mTvBtnText.setText(getDownLoadStatus(torchSemiNativeAdAdapter));
            }
            callDownloadListener(torchSemiNativeAdAdapter.getAPPStatus());
        }

        @Override
        public void onDownloadPaused(ApiSemiNativeActAdapter torchSemiNativeAdAdapter) {
            if (mTvBtnText != null) {
                mTvBtnText.setText(getDownLoadStatus(torchSemiNativeAdAdapter));
            }
            callDownloadListener(torchSemiNativeAdAdapter.getAPPStatus());
        }

        @Override
        public void onDownloadContinued(ApiSemiNativeActAdapter torchSemiNativeAdAdapter) {
            if (mTvBtnText != null) {
                mTvBtnText.setText(getDownLoadStatus(torchSemiNativeAdAdapter));
            }
            callDownloadListener(torchSemiNativeAdAdapter.getAPPStatus());
        }

        @Override
        public void onInstallCompleted(ApiSemiNativeActAdapter torchSemiNativeAdAdapter, String innerApp) {

            if (mTvBtnText != null) {
                mTvBtnText.setText(getDownLoadStatus(torchSemiNativeAdAdapter));
            }
            callDownloadListener(torchSemiNativeAdAdapter.getAPPStatus());
        }
    };

    /**
     * Registered through setVideoOption for video ads only; every callback just logs.
     */
    private final TorchVideoListener videoListener = new TorchVideoListener<ApiSemiNativeActAdapter>() {
        @Override
        public void onVideoLoad(ApiSemiNativeActAdapter torchSemiNativeAdAdapter) {
            Logger.d("AdFlowView", "onVideoLoad");
        }

        @Override
        public void onVideoError(ApiSemiNativeActAdapter torchSemiNativeAdAdapter, int errorCode, String errorMsg) {
            Logger.d("AdFlowView", "onVideoError");
        }

        @Override
        public void onVideoStart(ApiSemiNativeActAdapter torchSemiNativeAdAdapter) {
            Logger.d("AdFlowView", "onVideoStart");
        }

        @Override
        public void onVideoPaused(ApiSemiNativeActAdapter torchSemiNativeAdAdapter) {
            Logger.d("AdFlowView", "onVideoPaused");
        }

        @Override
        public void onVideoContinue(ApiSemiNativeActAdapter torchSemiNativeAdAdapter) {
            Logger.d("AdFlowView", "onVideoContinue");
        }

        @Override
        public void onVideoCompleted(ApiSemiNativeActAdapter torchSemiNativeAdAdapter) {
            Logger.d("AdFlowView", "onVideoCompleted");
        }
    };

    /**
     * Receives the integer app status passed on by callDownloadListener.
     */
    private interface JsDownloadListener {
        void onDownloadListener(int status);
    }

    /**
     * Delegates to Height360Util. The bind methods use this result as the pixel height of the
     * image or video area.
     */
    @Override
    public float getContentHeight(Context context, Object nativeAd, int adWidth) {
        return Height360Util.getContentHeight(context, nativeAd, adWidth);
    }

    /**
     * Delegates to Height360Util. The bind methods call this and getBottomHeight, but the views
     * are sized from getContentHeight alone.
     */
    @Override
    public float getTopHeight(Context context, Object nativeAd) {
        return Height360Util.getTopHeight(context, nativeAd);
    }

    @Override
    public float getBottomHeight(Context context) {
        return Height360Util.getBottomHeight(context);
    }

    /**
     * Returns 0 for any input; it does not combine the three heights above.
     */
    @Override
    public float getTotalHeight(Context context, Object nativeAd, int adWidth) {
        return 0;
    }
}
