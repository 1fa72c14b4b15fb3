/*
 * Shows a GDT native ad inside an AdFlowView parent, taking either a self-rendered
 * NativeUnifiedADData or a ready NativeExpressADView. For unified data, the ad's pattern type
 * picks one of four layouts. Each bind method inflates a fresh container, fills the text and media
 * views, and sizes the media from HeightUtil. It then writes the total height back into the
 * parent's mInnerHeight, and afterBindView attaches the container using the parent's inner
 * geometry. Exposure and click events report through commitExpressData, and app status changes
 * relabel the action button and forward a download code to the parent.
 */
package io.dcloud.feature.ad.gdt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import io.dcloud.RInformation;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.adapter.util.Logger;
import io.dcloud.feature.ad.AdFlowView;
import io.dcloud.feature.ad.IADFlowView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ADGdtFlowView extends IADFlowView {

    private static final String TAG = "GdtAdFlowView";
    /**
     * Host container. It supplies the webview, the context and the inner geometry (mInnerWidth,
     * mInnerTop, mInnerLeft, mInnerHeight, isLayoutAdapt), and the bind methods write mInnerHeight
     * back into it.
     */
    public AdFlowView parentView;
    private Context mContext;
    private IWebview mWebView;
    /**
     * Container for the current unified ad. It is null until the first unified bind and is
     * replaced on every rebind. setStyle and configurationChange skip unified ads while it is
     * still null.
     */
    private NativeAdContainer mAdRootView;
    private TextView mTvDesc;
    private TextView mTvTitle;
    private ImageView mImageView;
    private TextView mTvBtnText;
    /**
     * This id and mDclouAdpid are passed unchanged to commitExpressData on exposure and click.
     */
    private String mAdpid;
    private String mDclouAdpid;

    public ViewGroup getmAdRootView() {

        return mAdRootView;
    }

    /**
     * Current ad, of either supported type, set by bind and renderBind. The bind helpers,
     * afterBindView and the event listener cast it to NativeUnifiedADData, so they require it to
     * hold that type.
     */
    public Object mAdObject;
    private ViewGroup mContentRootView;

    public ADGdtFlowView(AdFlowView parentView, String adpid, String dclouAdpid) {
        this.parentView = parentView;
        this.mWebView = parentView.getIWebview();
        this.mContext = parentView.getContext();
        this.mAdpid = adpid;
        this.mDclouAdpid = dclouAdpid;

    }

    @Override
    public void bind(Object adobj) {
        // Only stores the ad. Nothing is drawn until renderBind runs, or setStyle for an express
        // view or an already rendered unified ad.
        mAdObject = adobj;
    }

    @Override
    public void renderBind(Object adData) {
        this.mAdObject = adData;

        // Dispatches on the runtime type. An object of any other type is stored but nothing is
        // drawn.
        if (adData instanceof NativeUnifiedADData) {
            renderByType();
        } else if (adData instanceof NativeExpressADView) {
            addExpressAdView();
        }
    }

    private void addExpressAdView() {
        NativeExpressADView ad = (NativeExpressADView) mAdObject;
        // Two phases. With an empty parent the view is only rendered and not attached. With
        // existing children, those children are cleared and the express view is added in their
        // place.
        if (parentView.getChildCount() > 0) {
            parentView.removeAllViews();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(parentView.mInnerWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = parentView.mInnerTop;
            params.leftMargin = parentView.mInnerLeft;
            // Replaces the WRAP_CONTENT set above with the view's current height. View.getHeight
            // reports the last laid-out height, which is 0 before any layout.
            params.height = ad.getHeight();

            parentView.addView(ad, params);
        } else {
            ad.render();
        }

    }

    private void renderByType() {
        // Pattern 1 is a large image, 2 a video, 3 a group of three images and 4 a small image.
        // Any other value draws nothing and leaves the previous container attached.
        switch (((NativeUnifiedADData) mAdObject).getAdPatternType()) {
            case 1:
                bindLargeImageAd();
                break;
            case 2:
                bindVideoImageAd();
                break;
            case 3:
                bindGroupImageAd();
                break;
            case 4:
                bindSmallImageAd();
                break;
            default:
                break;
        }
    }

    private void preBindView() {
        // Detaches the old container so a rebind does not stack two containers. It must run before
        // mAdRootView is reassigned, or the old one stays attached with no reference left.
        if (mAdRootView != null) {
            parentView.removeView(mAdRootView);
        }
    }

    private void commonBindView() {
        // Runs after inflation because it searches the new container. The label is hidden only if
        // the layout has one.
        TextView tvAdText = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "adText"));
        if (tvAdText != null) {
            tvAdText.setVisibility(View.GONE);
        }
    }

    private void afterBindView() {
        // Final step shared by all four bind methods. It reads the mInnerHeight they just wrote,
        // so it must run after that assignment.
        NativeUnifiedADData ad = (NativeUnifiedADData) mAdObject;
        updateAdAction(mTvBtnText, ad);
        Logger.d("adadad", "renderingBind inner 3 mInnerHeight=" + parentView.mInnerHeight + " isLayoutAdapt=" + parentView.isLayoutAdapt + " mInnerWidth=" + parentView.mInnerWidth);
        // In adapt mode the height wraps the content. Otherwise it is the mInnerHeight that the
        // bind method has just recomputed.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(parentView.mInnerWidth, parentView.isLayoutAdapt ? FrameLayout.LayoutParams.WRAP_CONTENT : parentView.mInnerHeight);

        params.topMargin = parentView.mInnerTop;
        params.leftMargin = parentView.mInnerLeft;
        Logger.d("adadad", "renderingBind inner 4 ");
        // The container is added with the parent's inner left and top as margins, positioning it
        // inside the parent's frame.
        parentView.addView(mAdRootView, params);

        // Re-registers the same listener instance on each rebind, so exposure, click and status
        // callbacks reach this object.
        ad.setNativeAdEventListener(mNativeADEventListener);
    }

    /**
     * 类型 1
     */
    private void bindLargeImageAd() {
        // Steps are fixed: detach the old container, inflate, hide the label, find views, bind the
        // ad, size the image, update mInnerHeight, load the image, then attach.
        NativeUnifiedADData ad = (NativeUnifiedADData) mAdObject;
        preBindView();
        // 类型 1：大图片
        int layout = RInformation.getInt(mContext, "layout", "ad_gdt_large_pic");
        mAdRootView = (NativeAdContainer) LayoutInflater.from(mContext).inflate(layout, null);
        commonBindView();

        mImageView = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "iv_listitem_image"));
        mTvTitle = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "tv_listitem_ad_title"));
        mTvDesc = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "tv_listitem_ad_desc"));
        mTvBtnText = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "btn_listitem_creative"));
        View rootViewWrapper = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "gdt_rootWrapper"));

        // The wrapper is the only view passed as clickable, so clicks anywhere inside it go to the
        // ad. The null argument leaves the SDK's layout params unset.
        List<View> viewList = new ArrayList<>();
        viewList.add(rootViewWrapper);
        ad.bindAdToView(mContext, mAdRootView, null, viewList);
        mTvTitle.setText(ad.getTitle());
        mTvDesc.setText(ad.getDesc());

        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();

        // Example: content 180.6, top 40.0 and bottom 50.0 give an image height of 180
        // (truncated). mInnerHeight becomes (int) 270.6 = 270.
        float contentHeight = getContentHeight(mWebView.getContext(), mAdObject, parentView.mInnerWidth);
        float topHeight = getTopHeight(mWebView.getContext(), mAdObject);
        float bottomHeight = getBottomHeight(mWebView.getContext());
        imageParams.height = (int) contentHeight;
        mImageView.setLayoutParams(imageParams);

        // The parent is relaid out before the container is added. The new height takes effect
        // through the LayoutParams built in afterBindView.
        parentView.requestLayout();
        parentView.invalidate();
        parentView.mInnerHeight = (int) (contentHeight + topHeight + bottomHeight);

        // Glide loads asynchronously, so the image appears later, but its height is already fixed
        // above.
        Glide.with(mContext).load(ad.getImgUrl()).into(mImageView);

        afterBindView();
    }

    /**
     * 类型 4
     */
    private void bindSmallImageAd() {
        NativeUnifiedADData ad = (NativeUnifiedADData) mAdObject;
        preBindView();
        // Same sequence as the large-image bind; only the layout resource differs.
        int layout = RInformation.getInt(mContext, "layout", "ad_gdt_small_pic");
        mAdRootView = (NativeAdContainer) LayoutInflater.from(mContext).inflate(layout, null);
        commonBindView();

        mImageView = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "iv_listitem_image"));
        mTvTitle = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "tv_listitem_ad_title"));
        mTvDesc = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "tv_listitem_ad_desc"));
        mTvBtnText = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "btn_listitem_creative"));
        View rootViewWrapper = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "gdt_rootWrapper"));

        List<View> viewList = new ArrayList<>();
        viewList.add(rootViewWrapper);
        ad.bindAdToView(mContext, mAdRootView, null, viewList);
        mTvTitle.setText(ad.getTitle());
        mTvDesc.setText(ad.getDesc());

        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
        float contentHeight = getContentHeight(mWebView.getContext(), mAdObject, parentView.mInnerWidth);
        float topHeight = getTopHeight(mWebView.getContext(), mAdObject);
        float bottomHeight = getBottomHeight(mWebView.getContext());
        imageParams.height = (int) contentHeight;
        mImageView.setLayoutParams(imageParams);

        parentView.requestLayout();
        parentView.invalidate();
        parentView.mInnerHeight = (int) (contentHeight + topHeight + bottomHeight);

        Glide.with(mContext).load(ad.getImgUrl()).into(mImageView);

        afterBindView();
    }

    /**
     * 类型 3
     */
    private void bindGroupImageAd() {
        NativeUnifiedADData ad = (NativeUnifiedADData) mAdObject;
        preBindView();
        int layout = RInformation.getInt(mContext, "layout", "ad_gdt_group_pic");
        mAdRootView = (NativeAdContainer) LayoutInflater.from(mContext).inflate(layout, null);
        commonBindView();

        // The group layout has three image views and no title view, so this bind sets no title.
        ImageView iv1 = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "iv_listitem_image1"));
        ImageView iv2 = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "iv_listitem_image2"));
        ImageView iv3 = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "iv_listitem_image3"));
        mTvDesc = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "tv_listitem_ad_desc"));
        mTvBtnText = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "btn_listitem_creative"));
        View rootViewWrapper = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "gdt_rootWrapper"));

        List<View> viewList = new ArrayList<>();
        viewList.add(rootViewWrapper);
        ad.bindAdToView(mContext, mAdRootView, null, viewList);
        mTvDesc.setText(ad.getDesc());

        // Only the third image view receives the computed height. The first two keep the heights
        // their layout gives them.
        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) iv3.getLayoutParams();
        float contentHeight = getContentHeight(mWebView.getContext(), mAdObject, parentView.mInnerWidth);
        float topHeight = getTopHeight(mWebView.getContext(), mAdObject);
        float bottomHeight = getBottomHeight(mWebView.getContext());
        imageParams.height = (int) contentHeight;
        iv3.setLayoutParams(imageParams);

        parentView.requestLayout();
        parentView.invalidate();
        parentView.mInnerHeight = (int) (contentHeight + topHeight + bottomHeight);

        List<String> imageList = ad.getImgList();  // 多图广告专有
        // Images are loaded only for a non-empty list, and then up to the first three entries are
        // loaded into the three views; a view without an entry stays empty.
        if (imageList != null && !imageList.isEmpty()) {
            Glide.with(mContext).load(imageList.get(0)).into(iv1);
            if (imageList.size() > 1) Glide.with(mContext).load(imageList.get(1)).into(iv2);
            if (imageList.size() > 2) Glide.with(mContext).load(imageList.get(2)).into(iv3);
        }

        afterBindView();
    }

    /**
     * 类型 2
     */
    private void bindVideoImageAd() {
        NativeUnifiedADData ad = (NativeUnifiedADData) mAdObject;
        preBindView();
        int layout = RInformation.getInt(mContext, "layout", "ad_gdt_large_video");
        mAdRootView = (NativeAdContainer) LayoutInflater.from(mContext).inflate(layout, null);
        commonBindView();

        // The video goes into a MediaView rather than an ImageView, and the SDK plays into it
        // through bindMediaView below.
        MediaView mediaView = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "iv_listitem_video"));
        mTvTitle = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "tv_listitem_ad_title"));
        mTvDesc = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "tv_listitem_ad_desc"));
        mTvBtnText = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "btn_listitem_creative"));
        View rootViewWrapper = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "gdt_rootWrapper"));

        List<View> viewList = new ArrayList<>();
        viewList.add(rootViewWrapper);
        ad.bindAdToView(mContext, mAdRootView, null, viewList);

        mTvTitle.setText(ad.getTitle());
        mTvDesc.setText(ad.getDesc());

        // Sizing matches the image binds, using the same height sum written to mInnerHeight.
        RelativeLayout.LayoutParams mediaParams = (RelativeLayout.LayoutParams) mediaView.getLayoutParams();
        float contentHeight = getContentHeight(mWebView.getContext(), mAdObject, parentView.mInnerWidth);
        float topHeight = getTopHeight(mWebView.getContext(), mAdObject);
        float bottomHeight = getBottomHeight(mWebView.getContext());
        mediaParams.height = (int) contentHeight;
        mediaView.setLayoutParams(mediaParams);

        parentView.requestLayout();
        parentView.invalidate();
        parentView.mInnerHeight = (int) (contentHeight + topHeight + bottomHeight);

        // Every media callback only logs, so video events do not change layout or reporting.
        ad.bindMediaView(mediaView, getVideoOption(), new NativeADMediaListener() {
            @Override
            public void onVideoInit() {
                Logger.d("GdtAdFlowView", "onVideoInit: ");
            }

            @Override
            public void onVideoLoading() {
                Logger.d("GdtAdFlowView", "onVideoLoading: ");
            }

            @Override
            public void onVideoReady() {
                Logger.d("GdtAdFlowView", "onVideoReady");
            }

            @Override
            public void onVideoLoaded(int i) {
                Logger.d("GdtAdFlowView", "onVideoLoaded: ");
            }

            @Override
            public void onVideoStart() {
                Logger.d("GdtAdFlowView", "onVideoStart");
            }

            @Override
            public void onVideoPause() {
                Logger.d("GdtAdFlowView", "onVideoPause: ");
            }

            @Override
            public void onVideoResume() {
                Logger.d("GdtAdFlowView", "onVideoResume: ");
            }

            @Override
            public void onVideoCompleted() {
                Logger.d("GdtAdFlowView", "onVideoCompleted: ");
            }

            @Override
            public void onVideoError(AdError adError) {
                Logger.d("GdtAdFlowView", "onVideoError: ");
            }

            @Override
            public void onVideoStop() {
                Logger.d("GdtAdFlowView", "onVideoStop");
            }

            @Override
            public void onVideoClicked() {
                Logger.d("GdtAdFlowView", "onVideoClicked");
            }
        });

        afterBindView();
    }

    /**
     * Static and independent of the ad or style, so each call builds the same fixed options.
     */
    public static VideoOption getVideoOption() {
        // setAutoPlayPolicy：自动播放策略
        // setAutoPlayMuted：设置自动播放时是否静音。
        // setDetailPageMuted：设置进入详情页时是否静音。
        // setNeedCoverImage：设置视频播放前是否需要展示视频封面。
        // setNeedProgressBar：是否显示进度条。
        // setEnableDetailPage：播放时是否允许点击视频进入详情页。
        // setEnableUserControl：是否允许用户控制播放和暂停
        return new VideoOption.Builder().setAutoPlayPolicy(0)
                .setAutoPlayMuted(true)
                .setDetailPageMuted(true)
                .setNeedCoverImage(true)
                .setNeedProgressBar(true)
                .setEnableDetailPage(false)
                .setEnableUserControl(false)
                .build();
    }

    /**
     * Non-app ads always get the browse label and report no download status. Note that this path
     * sets the text without the null check that later branches have.
     */
    public void updateAdAction(TextView button, NativeUnifiedADData ad) {
        if (!ad.isAppAd()) {
            button.setText("浏览");
            return;
        }
        // 按应用状态更新按钮文字并通知下载监听
        switch (ad.getAppStatus()) {
            case 1:
                if (button != null) {
                    button.setText("启动");
                }
                callDownloadListener(6);
                break;
            case 0:
                if (button != null) {
                    button.setText("下载");
                }
                callDownloadListener(0);
                break;
            case 2:
                if (button != null) {
                    button.setText("更新");
                }
                break;
            case 4:
                if (button != null) {
                    button.setText(ad.getProgress() + "%");
                }
                callDownloadListener(1);
                break;
            case 8:
                if (button != null) {
                    button.setText("安装");
                }
                callDownloadListener(3);
                break;
            case 16:
                if (button != null) {
                    button.setText("下载失败，重新下载");
                }
                callDownloadListener(4);
                break;
            default:
                if (button != null) {
                    button.setText("浏览");
                }
                break;
        }
    }

    @Override
    public void changeDownloadStatus() {
    }


    /**
     * Shared by every unified bind. Exposure reports act 40 and click reports act 41, while errors
     * are only logged.
     */
    private NativeADEventListener mNativeADEventListener = new NativeADEventListener() {
        @Override
        public void onADExposed() {
            Logger.d("GdtAdFlowView", "onADExposed");
            commitExpressData(mContext, 40, mAdpid, mDclouAdpid);
        }

        @Override
        public void onADClicked() {
            Logger.d("GdtAdFlowView", "onADClicked");
            commitExpressData(mContext, 41, mAdpid, mDclouAdpid);
        }

        @Override
        public void onADError(AdError error) {
            Logger.d("GdtAdFlowView", "onADError");

        }

        @Override
        public void onADStatusChanged() {
            Logger.d("GdtAdFlowView", "onADStatusChanged");
            // Runs on each status change, so an app in progress re-reports its download code every
            // time, using the button from the latest bind.
            updateAdAction(mTvBtnText, (NativeUnifiedADData) mAdObject);
        }
    };

    @Override
    public void setStyle(JSONObject jsoncss, boolean updateNativeView) {
        // A unified ad is fully rebuilt, with layout reinflated and heights recomputed, rather
        // than having its params adjusted. This happens only once a container exists.
        if (mAdObject instanceof NativeUnifiedADData) {
            if (mAdRootView == null) {
                return;
            }

            renderByType();
        } else {
            // Any object that is not unified data, including one stored only by bind, goes through
            // the express path.
            addExpressAdView();
        }
    }

    @Override
    public void configurationChange() {
        // Only reapplies the parent's current geometry to the existing container; nothing is
        // re-inflated and mInnerHeight is not recomputed. Express views never set mAdRootView and
        // are not adjusted here.
        if (mAdRootView == null) {
            return;
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(parentView.mInnerWidth, parentView.isLayoutAdapt ? FrameLayout.LayoutParams.WRAP_CONTENT : parentView.mInnerHeight);
        params.topMargin = parentView.mInnerTop;
        params.leftMargin = parentView.mInnerLeft;
        mAdRootView.setLayoutParams(params);
        mAdRootView.requestLayout();
    }

    @Override
    public void clearNativeViewData() {

    }

    @Override
    public Object getADData() {
        return mAdObject;
    }

    private void callDownloadListener(int appStatus) {
        // Forwards the status code from updateAdAction to the parent's listener, or drops it if
        // there is no parent.
        if (parentView != null) {
            parentView.callDownloadListener(appStatus);
        }
    }

    /**
     * Delegates to HeightUtil. The bind methods pass the webview's context here, not mContext,
     * together with the parent's inner width.
     */
    public float getContentHeight(Context context, Object data, int width) {
        return HeightUtil.getContentHeight(context, data, width);
    }

    /**
     * Gives the height added above the media; the binds add it to the media height and the bottom
     * height to get mInnerHeight.
     */
    public float getTopHeight(Context context, Object data) {
        return HeightUtil.getTopHeight(context, data);
    }

    /**
     * Gives the height added below the media. Unlike the other two, it does not depend on the ad.
     */
    public float getBottomHeight(Context context) {
        return HeightUtil.getBottomHeight(context);
    }

    /**
     * Native exposure and click reports go through here with the fixed network name and code
     * string.
     */
    public static void commitExpressData(Context context, Integer act, String adpid, String dclouadpid) {
        commitAdData(context, act, "gdt", "72", adpid, dclouadpid);
    }

    /**
     * Differs from commitExpressData only in the fixed code string it passes to commitAdData.
     */
    public static void commitRewardData(Context context, Integer act, String adpid, String dclouadpid) {
        commitAdData(context, act, "gdt", "83", adpid, dclouadpid);
    }
}
