/*
 * Renders one ad from the feed SDK into an AdFlowView container and reports its events. The ad
 * given to bind or renderBind is either a TTFeedAd or a TTNativeExpressAd. For a TTFeedAd, one of
 * four local layouts is inflated, filled with text and images loaded through Glide, sized, and
 * added to the container. For a TTNativeExpressAd, the SDK renders the ad itself and its view is
 * added once rendering succeeds. Both paths write the computed height back into the container's
 * mInnerHeight and place the view at its mInnerLeft and mInnerTop offsets, while show, click and
 * download events are forwarded to the reporting helpers and the container.
 */
package io.dcloud.feature.ad.csj;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import io.dcloud.RInformation;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.adapter.util.Logger;
import io.dcloud.feature.ad.AdFlowView;
import io.dcloud.feature.ad.IADFlowView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ADCsjFlowView extends IADFlowView {
    private final String TAG = "ADCsjFlowView";

    /**
     * Root of the inflated feed layout. It is null until a TTFeedAd is first bound by one of the
     * bind methods, and it stays null for express ads because only the feed path assigns it.
     */
    private ViewGroup mAdRootView;

    //图片广告，视频广告
    private TextView mTvTitle;
    private TextView mTvDesc;
    private ImageView mImageView;
    private TextView mTvBtnText;

    /**
     * Holds either a TTFeedAd or a TTNativeExpressAd; every method decides its path with
     * instanceof on this field, so an object of any other type is stored but never rendered.
     */
    public Object mAdObject;

    /**
     * Taken from the container and used for inflation, resource lookups, Glide and the dislike
     * callback; bindDislike casts it to Activity, so express ads need an Activity context.
     */
    private Context mContext;
    /**
     * Only used to get a Context for the height calculations in the feed bind methods.
     */
    private IWebview mWebView;
    private AdFlowView parentView;

    /**
     * Both ids are passed unchanged into every show and click report.
     */
    private String mAdpid;
    private String mDclouAdpid;

    /**
     * Context and webview are read from the container once here, so the container must already be
     * attached to them when this view is built.
     */
    public ADCsjFlowView(AdFlowView flowView, String adPid, String dcAdPid) {
        parentView = flowView;
        mWebView = flowView.getIWebview();
        mContext = flowView.getContext();
        mAdpid = adPid;
        mDclouAdpid = dcAdPid;
    }

    /**
     * Returns null for express ads and before any feed layout has been bound.
     */
    public ViewGroup getmAdRootView() {
        return mAdRootView;
    }

    /**
     * Stores the ad without building views. A feed ad stays invisible until renderBind, because
     * setStyle returns early while mAdRootView is null; an express ad is rendered by setStyle's
     * else branch.
     */
    @Override
    public void bind(Object object) {
        mAdObject = object;
    }

    @Override
    public void renderBind(Object object) {
        // Dispatches on the concrete ad type; a feed ad is laid out immediately, while an express
        // ad goes through SDK rendering first.
        mAdObject = object;
        Logger.d("adadad","renderingBind inner 2 ");
        if (mAdObject instanceof TTFeedAd){
            renderByType();
        } else if (mAdObject instanceof TTNativeExpressAd){
            addExpressAdView();
        }

    }

    /**
     * First call: attaches the interaction listener, asks the SDK to render, and binds dislike
     * handling, with the view added later from onRenderSuccess. Later calls: the ad view is only
     * re-placed with the container's current size and offsets, without rendering again.
     */
    private void addExpressAdView() {
        TTNativeExpressAd ad = (TTNativeExpressAd) mAdObject;
        //已渲染过，重新添加
        if (parentView.getChildCount() > 0){
            // Removing before adding avoids the exception Android raises when a view that already
            // has a parent is added again.
            parentView.removeView(ad.getExpressAdView());

            // When isLayoutAdapt is true, the height wraps the content rather than mInnerHeight. The
            // same rule is repeated in onRenderSuccess, afterBindView and configurationChange.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(parentView.mInnerWidth, parentView.isLayoutAdapt ? FrameLayout.LayoutParams.WRAP_CONTENT : parentView.mInnerHeight);
            params.topMargin = parentView.mInnerTop;
            params.leftMargin = parentView.mInnerLeft;
            Logger.d("adadad","renderingBind inner 4 ");
            parentView.addView(ad.getExpressAdView(), params);
        } else {
            // The listener is set before render() so that the render result and the later show and
            // click events all reach it.
            ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int i) {
                    Logger.d(TAG, "广告被点击");
                    // Clicks are reported with event 41 and shows with event 40, the same codes
                    // the feed path uses in registerViewForInteraction.
                    commitExpressData(mContext, 41, mAdpid, mDclouAdpid);
                }

                @Override
                public void onAdShow(View view, int i) {
                    Logger.d(TAG, "广告展示 " + view.getHeight());
                    commitExpressData(mContext, 40, mAdpid, mDclouAdpid);
                }

                @Override
                public void onRenderFail(View view, String message, int code) {
                    Logger.d(TAG, "广告展示失败 " + message + " code:" + code);
                    // On failure the listener gets -1 with a zero size and no view is added, so
                    // the container stays empty.
                    parentView.callRenderingListener(-1, 0, 0);
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    Logger.d(TAG, "渲染成功1 "+height);

                    // The measured height is recorded first, so that getTotalHeight on the next
                    // lines can include it.
                    HeightUtil.putViewHeightMap(view, height);

                    Logger.d(TAG, "渲染成功2 "+view.getHeight());

                    // The listener receives the SDK's reported size before mInnerHeight is
                    // replaced, so it sees the old inner height if it reads the container.
                    parentView.callRenderingListener(0, (int) width, (int)height);
                    parentView.mInnerHeight = (int) HeightUtil.getTotalHeight(mContext, ad, 0);
                    Logger.d("adadad","renderingBind inner 3 mInnerHeight="+parentView.mInnerHeight+" isLayoutAdapt="+parentView.isLayoutAdapt+" mInnerWidth="+parentView.mInnerWidth);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(parentView.mInnerWidth, parentView.isLayoutAdapt ? FrameLayout.LayoutParams.WRAP_CONTENT : parentView.mInnerHeight);

                    params.topMargin = parentView.mInnerTop;
                    params.leftMargin = parentView.mInnerLeft;
                    Logger.d("adadad","renderingBind inner 4 ");
                    // This is the only place an express ad view is first attached; if rendering
                    // never succeeds, nothing is added.
                    parentView.addView(ad.getExpressAdView(), params);

                    // The download listener is attached only after a successful render, so
                    // download updates are reported only for ads that were actually shown.
                    ad.setDownloadListener(ttAppDownloadListener);
                }
            });
            ad.render();
            // Dislike handling is set up only on the first pass; re-placing the view in the other
            // branch keeps the existing callback.
            bindDislike(ad);
        }

    }

    /**
     * Chooses a layout from the image mode. Any mode other than 2, 3, 4 or 5 matches no case, so
     * nothing is inflated and mAdRootView keeps its previous value.
     */
    private void renderByType(){
        switch (((TTFeedAd)mAdObject).getImageMode()){
            case 2: //小图，这里必须先用switch区分小图、三小图、大图，再根据 ad.getInteractionType() 来变更样式
                bindSmallImageAd((TTFeedAd) mAdObject);
                break;
            case 4://三小图
                bindGroupImageAd((TTFeedAd) mAdObject);
                break;
            case 3://大图
                bindLargeImageAd((TTFeedAd) mAdObject);
                break;
            //适用于Feed
            case 5://视频
                bindVideoImageAd((TTFeedAd) mAdObject);
                break;
        }
    }



    /**
     * Must run before a new layout is inflated: it detaches the previous root so that re-binding
     * through setStyle does not stack two layouts in the container.
     */
    private void preBindView(){
        if (mAdRootView != null){
            parentView.removeView(mAdRootView);
        }

        //Setting 下载监听器和状态回调
        ((TTFeedAd)mAdObject).setDownloadListener(ttAppDownloadListener);
    }

    /**
     * Runs last in each bind method, because it reads the mInnerHeight and mTvBtnText values those
     * methods have just set.
     */
    private void afterBindView(){
        Logger.d("adadad","renderingBind inner 3 mInnerHeight="+parentView.mInnerHeight+" isLayoutAdapt="+parentView.isLayoutAdapt+" mInnerWidth="+parentView.mInnerWidth);

        // Example: with isLayoutAdapt false, mInnerWidth 1080 and mInnerHeight 400, the root is
        // placed as a 1080×400 box at (mInnerLeft, mInnerTop); with isLayoutAdapt true, the height
        // follows the content instead.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(parentView.mInnerWidth, parentView.isLayoutAdapt ? FrameLayout.LayoutParams.WRAP_CONTENT : parentView.mInnerHeight);
        params.topMargin = parentView.mInnerTop;
        params.leftMargin = parentView.mInnerLeft;
        Logger.d("adadad","renderingBind inner 4 ");
        parentView.addView(mAdRootView, params);

        //按钮文案（下载类广告由下载监听器设置）
        if (((TTFeedAd)mAdObject).getInteractionType() != 4){
            mTvBtnText.setText(((TTFeedAd)mAdObject).getButtonText());
        }
    }

    /**
     * 大图
     * @param ad
     */
    private void bindLargeImageAd(TTFeedAd ad){
        preBindView();

        // Inflated with a null parent, so the root's own layout params from the XML are not
        // applied; afterBindView gives it FrameLayout params instead. The cast requires the
        // layout's root to be a RelativeLayout.
        mAdRootView = (RelativeLayout) LayoutInflater.from(mContext).inflate(RInformation.getInt(mContext,"layout", "ad_base_large_pic"), null);
        mImageView = mAdRootView.findViewById(RInformation.getInt(mContext,"id", "iv_listitem_image"));
        mTvTitle = mAdRootView.findViewById(RInformation.getInt(mContext,"id", "tv_listitem_ad_title"));
        mTvDesc = mAdRootView.findViewById(RInformation.getInt(mContext,"id", "tv_listitem_ad_desc"));
        mTvBtnText = mAdRootView.findViewById(RInformation.getInt(mContext,"id", "btn_listitem_creative"));

        //可以被点击的view, 也可以把convertView放进来意味被整个item可被点击
        List<View> clickViews = new ArrayList<>();
        // The same list is passed as both the click views and the creative views, so a tap on the
        // button or anywhere on the root counts as a creative click.
        clickViews.add(mTvBtnText);
        clickViews.add(mAdRootView);

        //绑定视图
        mTvTitle.setText(ad.getTitle());
        mTvDesc.setText(ad.getDescription());

        //容器设置Parent高度
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mImageView.getLayoutParams();
        // The content height is derived from the container's inner width, and the fixed top and
        // bottom parts are added to it below to give the total height.
        float imgHeight = HeightUtil.getContentHeight(mWebView.getContext(), mAdObject, parentView.mInnerWidth);
        float topHeight = HeightUtil.getTopHeight(mContext, mAdObject);
        float bottomHeight = HeightUtil.getBottomHeight(mWebView.getContext());

        // The image gets exactly the content height, so the top and bottom parts fit inside the
        // total height computed below.
        layoutParams.height = (int)imgHeight;
        mImageView.setLayoutParams(layoutParams);
        parentView.requestLayout();
        parentView.invalidate();
        // Example: a top of 60, an image of 300 and a bottom of 40 give mInnerHeight 400,
        // truncated to an int only after summing.
        parentView.mInnerHeight = (int) (topHeight + imgHeight + bottomHeight);


        //大图
        List<TTImage> images = ad.getImageList();
        // Only the first image is used; with an empty list, a null entry or an invalid entry, the
        // ImageView is left empty and the rest of the binding still runs.
        if (images != null && !images.isEmpty()) {
            TTImage image = images.get(0);
            if (image != null && image.isValid()) {
                Glide.with(mContext).load(image.getImageUrl()).into(mImageView);
            }
        }

        registerViewForInteraction(mAdRootView, clickViews, clickViews);

        // Called after registration so the root is already wired for clicks when it is attached to
        // the container.
        afterBindView();
    }

    /**
     * 小图，适配Layout高度
     * @param ad
     */
    private void bindSmallImageAd(TTFeedAd ad){
        // Same flow as the large-image binding, differing only in the inflated layout.
        preBindView();

        mAdRootView = (RelativeLayout) LayoutInflater.from(mContext).inflate(RInformation.getInt(mContext,"layout", "ad_base_small_pic"), null);
        mImageView = mAdRootView.findViewById(RInformation.getInt(mContext,"id", "iv_listitem_image"));
        mTvTitle = mAdRootView.findViewById(RInformation.getInt(mContext,"id", "tv_listitem_ad_title"));
        mTvDesc = mAdRootView.findViewById(RInformation.getInt(mContext,"id", "tv_listitem_ad_desc"));
        mTvBtnText = mAdRootView.findViewById(RInformation.getInt(mContext,"id", "btn_listitem_creative"));

        //可以被点击的view, 也可以把convertView放进来意味被整个item可被点击
        List<View> clickViews = new ArrayList<>();
        clickViews.add(mTvBtnText);
        clickViews.add(mAdRootView);

        //绑定视图
        mTvTitle.setText(ad.getTitle());
        mTvDesc.setText(ad.getDescription());

        //容器设置Parent高度
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mImageView.getLayoutParams();
        float imgHeight = HeightUtil.getContentHeight(mWebView.getContext(), mAdObject, parentView.mInnerWidth);
        float topHeight = HeightUtil.getTopHeight(mContext, mAdObject);
        float bottomHeight = HeightUtil.getBottomHeight(mWebView.getContext());
        layoutParams.height = (int)imgHeight;
        mImageView.setLayoutParams(layoutParams);
        parentView.requestLayout();
        parentView.invalidate();
        // The small-image total uses the same top, content and bottom formula as the large image.
        parentView.mInnerHeight = (int) (topHeight + imgHeight + bottomHeight);

        //小图
        List<TTImage> images = ad.getImageList();
        if (images != null && !images.isEmpty()) {
            TTImage image = images.get(0);
            if (image != null && image.isValid()) {
                Glide.with(mContext).load(image.getImageUrl()).into(mImageView);
            }
        }

        registerViewForInteraction(mAdRootView, clickViews, clickViews);

        afterBindView();
    }

    /**
     * Unlike the other layouts, no child view gets an explicit height here; only the container's
     * mInnerHeight is set from the computed parts.
     */
    private void bindGroupImageAd(TTFeedAd ad){
        preBindView();

        mAdRootView = (RelativeLayout) LayoutInflater.from(mContext).inflate(RInformation.getInt(mContext,"layout", "ad_base_group_pic"), null);
        ImageView img1 = mAdRootView.findViewById(RInformation.getInt(mContext,"id", "iv_listitem_image1"));
        ImageView img2 = mAdRootView.findViewById(RInformation.getInt(mContext,"id", "iv_listitem_image2"));
        ImageView img3 = mAdRootView.findViewById(RInformation.getInt(mContext,"id", "iv_listitem_image3"));
        mTvTitle = mAdRootView.findViewById(RInformation.getInt(mContext,"id", "tv_listitem_ad_title"));
        mTvDesc = mAdRootView.findViewById(RInformation.getInt(mContext,"id", "tv_listitem_ad_desc"));
        mTvBtnText = mAdRootView.findViewById(RInformation.getInt(mContext,"id", "btn_listitem_creative"));

        //可以被点击的view, 也可以把convertView放进来意味被整个item可被点击
        List<View> clickViews = new ArrayList<>();
        clickViews.add(mTvBtnText);
        clickViews.add(mAdRootView);

        //绑定视图
        mTvTitle.setText(ad.getTitle());
        mTvDesc.setText(ad.getDescription());

        //容器设置Parent高度
        float imgHeight = HeightUtil.getContentHeight(mWebView.getContext(), mAdObject, parentView.mInnerWidth);
        float topHeight = HeightUtil.getTopHeight(mContext, mAdObject);
        float bottomHeight = HeightUtil.getBottomHeight(mWebView.getContext());
        parentView.requestLayout();
        parentView.invalidate();
        // Still used for the container height, although no ImageView in this layout is resized to
        // imgHeight.
        parentView.mInnerHeight = (int) (topHeight + imgHeight + bottomHeight);


        //组图
        List<TTImage> pptImages = ad.getImageList();
        // Each slot is loaded on its own. A missing, null or invalid entry leaves that ImageView
        // empty without affecting the others.
        if (pptImages != null && !pptImages.isEmpty()){
            TTImage img = pptImages.get(0);
            if (img != null && img.isValid()){
                //设置图片
                Glide.with(mContext).load(img.getImageUrl()).into(img1);
            }

            // The size check keeps get(1) from throwing when the list has fewer than two images.
            img = pptImages.size() > 1 ? pptImages.get(1) : null;
            if (img != null && img.isValid()){
                //设置图片
                Glide.with(mContext).load(img.getImageUrl()).into(img2);
            }

            img = pptImages.size() > 2 ? pptImages.get(2) : null;
            if (img != null && img.isValid()){
                //设置图片
                Glide.with(mContext).load(img.getImageUrl()).into(img3);
            }
        }

        //注册视图交互
        registerViewForInteraction(mAdRootView, clickViews, clickViews);
        afterBindView();
    }

    /**
     * 视频
     * 适配请求Layout高度
     * @param ad
     */
    private void bindVideoImageAd(TTFeedAd ad) {
        preBindView();

        // The video binding sizes a container that hosts the SDK's video view rather than an
        // ImageView.
        mAdRootView = (RelativeLayout) LayoutInflater.from(mContext).inflate(RInformation.getInt(mContext,"layout", "ad_base_large_video"), null);
        ViewGroup videoContainer = mAdRootView.findViewById(RInformation.getInt(mContext,"id", "iv_listitem_video"));
        mTvTitle = mAdRootView.findViewById(RInformation.getInt(mContext,"id", "tv_listitem_ad_title"));
        mTvDesc = mAdRootView.findViewById(RInformation.getInt(mContext,"id", "tv_listitem_ad_desc"));
        mTvBtnText = mAdRootView.findViewById(RInformation.getInt(mContext,"id", "btn_listitem_creative"));

        //可以被点击的view, 也可以把convertView放进来意味被整个item可被点击
        List<View> clickViews = new ArrayList<>();
        clickViews.add(mTvBtnText);
        clickViews.add(mAdRootView);

        //绑定视图
        mTvTitle.setText(ad.getTitle());
        mTvDesc.setText(ad.getDescription());


        //容器设置Parent高度
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)videoContainer.getLayoutParams();
        float imgHeight = HeightUtil.getContentHeight(mWebView.getContext(), mAdObject, parentView.mInnerWidth);
        float topHeight = HeightUtil.getTopHeight(mContext, mAdObject);
        float bottomHeight = HeightUtil.getBottomHeight(mWebView.getContext());
        layoutParams.height = (int)imgHeight;
        // The container, not the video view, gets the content height, and the video view fills
        // whatever space the container gives it.
        videoContainer.setLayoutParams(layoutParams);
        parentView.requestLayout();
        parentView.invalidate();
        parentView.mInnerHeight = (int) (topHeight + imgHeight + bottomHeight);

        //视频
        View videoView = ad.getAdView();
        // The SDK view is moved in only when it has no parent. If it is still attached elsewhere,
        // this container is left as it is and the view is not moved.
        if (videoView != null && videoView.getParent() == null) {
            // Clears any placeholder children so that the video view is the container's only
            // child.
            videoContainer.removeAllViews();
            videoContainer.addView(videoView);
        }
        registerViewForInteraction(mAdRootView, clickViews, clickViews);

        afterBindView();
    }

    //注册视图交互
    private void registerViewForInteraction(View rootview, List clickView, List creativeView){
        ((TTFeedAd)mAdObject).registerViewForInteraction((ViewGroup) rootview, clickView, creativeView, new TTNativeAd.AdInteractionListener() {
            // Plain clicks report nothing; only creative clicks, which include the button and the
            // root, are counted.
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                // A null ad skips the report without throwing.
                if(ad != null){
                    commitExpressData(mContext, 41, mAdpid, mDclouAdpid);
                }
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                if(ad != null){
                    commitExpressData(mContext, 40, mAdpid, mDclouAdpid);
                }
            }
        });
    }

    //dislike
    private void bindDislike(TTNativeExpressAd ad){
        //dislike设置
        ad.setDislikeCallback((Activity) mContext, new TTAdDislike.DislikeInteractionCallback() {
            // Selecting a dislike reason empties the whole container, not just this ad's view, and
            // then passes the chosen text on to the container's listener.
            @Override
            public void onSelected(int position, String value) {
                Logger.d(TAG, "点击 " + value);
                parentView.removeAllViews();
                parentView.callDislikeListener(value);
            }

            @Override
            public void onCancel() {
                // Cancelling leaves the ad in place.
                Logger.d(TAG, "点击取消 ");
            }
        });
    }

    /**
     * Shared by feed and express ads. The null checks are needed because mTvBtnText is never
     * assigned for express ads, and updates there only change the status forwarded to the
     * container.
     */
    private TTAppDownloadListener ttAppDownloadListener = new TTAppDownloadListener() {
        @Override
        public void onIdle() {
            if (mTvBtnText != null){
                mTvBtnText.setText("开始下载");
            }
            // The status codes are: 0 idle, 1 active, 2 paused, 4 failed, 3 finished and 6
            // installed. These values are not in callback order, so any code that reads them must
            // match on the numbers given here.
            callDownloadListener(0);
        }

        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            if (mTvBtnText != null){
                mTvBtnText.setText("下载中");
            }
            callDownloadListener(1);
        }

        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            if (mTvBtnText != null){
                mTvBtnText.setText("下载暂停");
            }
            callDownloadListener(2);
        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            if (mTvBtnText != null){
                mTvBtnText.setText("重新下载");
            }
            callDownloadListener(4);
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            if (mTvBtnText != null){
                mTvBtnText.setText("点击安装");
            }
            callDownloadListener(3);
        }

        @Override
        public void onInstalled(String fileName, String appName) {
            if (mTvBtnText != null){
                mTvBtnText.setText("点击打开");
            }
            callDownloadListener(6);
        }
    };

    /**
     * Guards against a missing container. The constructor always sets parentView, so in practice
     * the status is always forwarded.
     */
    private void callDownloadListener(int status){
        if (parentView != null){
            parentView.callDownloadListener(status);
        }
    }

    /**
     * A style change rebuilds the view completely instead of patching it; the refresh flag and the
     * style object are not read here.
     */
    @Override
    public void setStyle(JSONObject styleObject, boolean refresh) {
        if (mAdObject instanceof TTFeedAd) {
            // A feed ad that was bound but never rendered stays hidden, because nothing has been
            // inflated yet.
            if (mAdRootView == null){
                return;
            }
            renderByType();
        } else {
            // For an express ad, this either starts the first render or re-places the existing
            // view with the container's current size.
            addExpressAdView();
        }
    }


    /**
     * Only feed ads are re-placed, because mAdRootView is null for express ads and the method
     * returns before reaching the type check.
     */
    @Override
    public void configurationChange() {
        if (mAdRootView == null){
            return;
        }
        if (mAdObject instanceof TTFeedAd){
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(parentView.mInnerWidth, parentView.isLayoutAdapt ? FrameLayout.LayoutParams.WRAP_CONTENT : parentView.mInnerHeight);
            params.topMargin = parentView.mInnerTop;
            params.leftMargin = parentView.mInnerLeft;

            // Replacing the params on the existing root avoids inflating and binding the layout
            // again.
            mAdRootView.setLayoutParams(params);
            mAdRootView.requestLayout();
        }
    }


    /**
     * Only express ads are destroyed here; for a feed ad this method does nothing.
     */
    @Override
    public void clearNativeViewData() {
        if (mAdObject != null && mAdObject instanceof TTNativeExpressAd){
            ((TTNativeExpressAd)mAdObject).destroy();
        }
    }


    /**
     * Delegates to the SDK's download controller, and only for feed ads; express ads are ignored.
     */
    @Override
    public void changeDownloadStatus() {
        if (mAdObject instanceof TTFeedAd){
            ((TTFeedAd)mAdObject).getDownloadStatusController().changeDownloadStatus();
        }

    }

    /**
     * Returns whatever object was last given to bind or renderBind, or null before either call.
     */
    @Override
    public Object getADData() {
        return mAdObject;
    }

    /**
     * 横幅 信息流广告 相关事件统计上报
     * @param context
     * @param event
     * @param ADPID
     * @param DCloudADPID
     */
    public static void commitExpressData(Context context, Integer event, String ADPID, String DCloudADPID) {
        // Adds the fixed source tag "csj" and the fixed code "73" before calling the inherited
        // commitAdData; both ad ids are passed through unchanged.
        commitAdData(context, event, "csj", "73", ADPID, DCloudADPID);
    }

    /**
     * 激励视频 相关事件统计上报
     * @param context
     * @param event
     * @param ADPID
     * @param DCloudADPID
     */
    public static void commitRewardData(Context context, Integer event, String ADPID, String DCloudADPID) {
        // Same as commitExpressData, but with the code "84"; it is static and is not called
        // anywhere in this class.
        commitAdData(context, event, "csj", "84", ADPID, DCloudADPID);
    }
}
