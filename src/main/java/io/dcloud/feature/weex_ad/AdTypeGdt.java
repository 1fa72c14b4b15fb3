/*
 * Renders an ad object from the qq.e ad library into a host AdView and reports its height to the
 * Weex component. renderingBind resets state and then takes one of two paths. For a
 * NativeUnifiedADData, it inflates a layout chosen by the ad's pattern type and fills in the
 * title, description, image or video, and button label. For a NativeExpressADView, it registers a
 * broadcast receiver and asks the ad to render. The receiver later attaches the rendered view and
 * pushes its height to the Weex bridge; on close it sets the height to 0 and calls the host's
 * dislike listener. Event listeners forward exposure and click to a reporter invoked by
 * reflection, and refresh the button label when the ad's status changes.
 */
package io.dcloud.feature.weex_ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.taobao.weex.bridge.WXBridgeManager;
import com.taobao.weex.ui.component.WXComponent;

import io.dcloud.RInformation;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.adapter.util.Logger;
import io.dcloud.common.adapter.util.PlatformUtil;
import io.dcloud.common.util.JSUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the bound ad in mAdObject. AdView reuses one instance for successive ads of this family,
 * so renderingBind compares against mAdObject to skip rebinding the same object.
 */
public class AdTypeGdt implements IAdType {
    private static final String TAG = "AdTypeGdt";
    private Context mContext;
    private AdView mAdView;
    /**
     * Read from the bind map key adid_ad and sent, together with mDclouAdpid, with each exposure
     * and click report.
     */
    private String mAdpid;

    private RenderStatusReceiver mRenderStatusReceiver;
    private IntentFilter intentFilter;
    private ImageView mImageView;
    private TextView mTvTitle;
    private TextView mTvDesc;
    private TextView mTvBtnText;
    /**
     * Either a NativeUnifiedADData or a NativeExpressADView. renderingBind replaces it only when a
     * different object arrives, and the receiver and listeners cast it to the type they expect.
     */
    public Object mAdObject;
    /**
     * Passed to getContentHeight to size the image or video area of a unified ad.
     */
    private int mAdWidth;
    /**
     * Inflated layout for the unified-ad path. Each bind method creates a new one, and
     * renderByType adds it to mAdView.
     */
    private NativeAdContainer mAdRootView;
    /**
     * Weex component whose style height is set from the rendered express ad, or set to 0 when that
     * ad is closed.
     */
    private WXComponent mWXComponent;
    /**
     * Read from the bind map key adid_dcloud and reported alongside mAdpid.
     */
    private String mDclouAdpid;

    /**
     * Handles broadcasts on the io.dcloud.ad.gdt action that carry a status string and a hashCode.
     * An intent is acted on only when its hashCode equals that of the currently bound express ad,
     * so broadcasts meant for other ad views fall through without effect.
     */
    public class RenderStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            NativeExpressADView nativeExpressAD = (NativeExpressADView) AdTypeGdt.this.mAdObject;
            final String status = intent.getStringExtra("status");
            final int hashCode = intent.getIntExtra("hashCode", 0);
            if (hashCode == nativeExpressAD.hashCode()) {
                switch (status) {
                    case "onRenderSuccess":
                        Logger.d("AdTypeGdt", "RenderStatusReceiver onRenderSuccess");

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // A view can have only one parent, so whatever container holds the ad is
                        // cleared first; otherwise addView would throw IllegalStateException.
                        if (nativeExpressAD.getParent() != null) {
                            ((ViewGroup) nativeExpressAD.getParent()).removeAllViews();
                        }
                        mAdView.addView(nativeExpressAD, params);
                        // The height is read 200 ms later so the view has been through layout;
                        // before layout, getHeight returns 0.
                        nativeExpressAD.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Logger.d("AdTypeGdt", "RenderStatusReceiver onRenderSuccess height " + nativeExpressAD.getHeight() + " = " + nativeExpressAD.getMeasuredHeight());
                                Logger.d("AdTypeGdt", "RenderStatusReceiver onRenderSuccess child height " + ((ViewGroup) nativeExpressAD.getChildAt(0)).getChildAt(0).getHeight() + " = " + ((ViewGroup) nativeExpressAD.getChildAt(0)).getChildAt(0).getMeasuredHeight());
                                // The height taken is that of the first child of the ad's first
                                // child, not the ad view's own height. It is pushed through the
                                // Weex bridge so the component resizes to fit the rendered ad.
                                int childHeight = ((ViewGroup) nativeExpressAD.getChildAt(0)).getChildAt(0).getHeight();
                                WXBridgeManager.getInstance().setStyleHeight(mWXComponent.getInstanceId(), mWXComponent.getRef(), childHeight);
                            }
                        }, 200);
                        break;
                    case "onADExposure":
                        Logger.d("AdTypeGdt", "RenderStatusReceiver onADExposure");
                        break;
                    case "onADClosed":
                        Logger.d("AdTypeGdt", "RenderStatusReceiver onADExposure");
                        // Collapses the Weex component to zero height first, then notifies the
                        // host's dislike listener with an empty reason.
                        WXBridgeManager.getInstance().setStyleHeight(mWXComponent.getInstanceId(), mWXComponent.getRef(), 0);
                        if (mAdView.mOnDislikeListener != null) {
                            mAdView.mOnDislikeListener.onDislike("");
                        }
                        break;
                }
            }
        }
    }

    /**
     * Rebinds only when adObject is a different object; a repeat call with the same object just
     * returns this. The map values under adid_ad and adid_dcloud must be Strings or null, or the
     * casts throw. An object of any other type still clears the host view but renders nothing.
     */
    public IAdType renderingBind(Context context, AdView adView, Object adObject, Map map, int adWidth, WXComponent weexComponent) {
        if (mAdObject != adObject) {
            // The receiver of an earlier express ad goes with that ad.
            destroy();
            this.mAdView = adView;
            this.mContext = context;
            this.mAdWidth = adWidth;
            this.mAdObject = adObject;
            this.mWXComponent = weexComponent;

            mAdpid = (String) map.get("adid_ad");
            mDclouAdpid = (String) map.get("adid_dcloud");

            // Removes whatever an earlier ad left in the host view before the new content is
            // added.
            adView.removeAllViews();

            if (adObject instanceof NativeUnifiedADData) {
                renderByType();
            } else if (adObject instanceof NativeExpressADView) {

                // Only express ads need the receiver, since their render result arrives by
                // broadcast. destroy() or the next bind unregisters it.
                mRenderStatusReceiver = new RenderStatusReceiver();
                intentFilter = new IntentFilter();
                intentFilter.addAction("io.dcloud.ad.gdt");
                mContext.registerReceiver(mRenderStatusReceiver, intentFilter);

                addExpressAdView();

            }
        }

        return this;
    }

    /**
     * Only starts rendering. The view is added to mAdView later, when the receiver gets
     * onRenderSuccess for this ad.
     */
    private void addExpressAdView() {
        ((NativeExpressADView) mAdObject).render();
    }

    /**
     * Inflates a layout chosen by pattern type, labels its button, then adds the root to the host
     * view. For a pattern type outside 1 to 4 nothing is inflated, so the button and root fields
     * keep whatever they already held.
     */
    private void renderByType() {

        final NativeUnifiedADData adObject = (NativeUnifiedADData) mAdObject;

        // The listener is attached before any bind so that exposure, click and status events use
        // the ids and button view stored in this instance.
        adObject.setNativeAdEventListener(mNativeADEventListener);

        // pattern types: 1 large image, 2 video, 3 image group, 4 small image
        switch (adObject.getAdPatternType()) {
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
        }
        // Runs after the bind method so that mTvBtnText already points at the new layout's button.
        updateAdAction(mTvBtnText, adObject);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Logger.d("adadad", "renderingBind inner 4 ");
        mAdView.addView(mAdRootView, params);
    }

    /**
     * Each bind method calls this right after inflating. It hides the adText view when the layout
     * contains one.
     */
    private void commonBindView() {
        TextView adTextView = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "adText"));
        if (adTextView != null) {
            adTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates the large-picture layout and puts only its root wrapper in the click list passed to
     * bindAdToView. It then fills title and description, sizes the image to the computed content
     * height and loads the image URL with Glide.
     */
    private void bindLargeImageAd() {
        NativeUnifiedADData adObject = (NativeUnifiedADData) mAdObject;
        mAdRootView = (NativeAdContainer) LayoutInflater.from(mContext).inflate(RInformation.getInt(mContext, "layout", "ad_gdt_large_pic"), null);

        commonBindView();

        mImageView = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "iv_listitem_image"));
        mTvTitle = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "tv_listitem_ad_title"));
        mTvDesc = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "tv_listitem_ad_desc"));
        mTvBtnText = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "btn_listitem_creative"));

        View rootWrapperView = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "gdt_rootWrapper"));
        ArrayList<View> clickView = new ArrayList<>();
        clickView.add(rootWrapperView);
        adObject.bindAdToView(mContext, mAdRootView, null, clickView);

        mTvTitle.setText(adObject.getTitle());
        mTvDesc.setText(adObject.getDesc());
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
        // The image height is the float from HeightGdtUtil.getContentHeight for mAdWidth,
        // truncated to int. The top and bottom height calls that follow discard their results.
        float bodyViewHeight = getContentHeight(mContext, mAdObject, mAdWidth);
        getTopHeight(mContext, mAdObject);
        getBottomHeight(mContext);
        layoutParams.height = (int) (bodyViewHeight);
        mImageView.setLayoutParams(layoutParams);
        Glide.with(mContext).load(adObject.getImgUrl()).into(mImageView);
    }

    /**
     * Same steps as the large-image path, using the small-picture layout.
     */
    private void bindSmallImageAd() {
        NativeUnifiedADData adObject = (NativeUnifiedADData) mAdObject;
        mAdRootView = (NativeAdContainer) LayoutInflater.from(mContext).inflate(RInformation.getInt(mContext, "layout", "ad_gdt_small_pic"), null);

        commonBindView();

        mImageView = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "iv_listitem_image"));
        mTvTitle = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "tv_listitem_ad_title"));
        mTvDesc = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "tv_listitem_ad_desc"));
        mTvBtnText = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "btn_listitem_creative"));

        View rootWrapperView = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "gdt_rootWrapper"));
        ArrayList<View> clickView = new ArrayList<>();
        clickView.add(rootWrapperView);
        adObject.bindAdToView(mContext, mAdRootView, null, clickView);

        mTvTitle.setText(adObject.getTitle());
        mTvDesc.setText(adObject.getDesc());

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
        float bodyViewHeight = getContentHeight(mContext, mAdObject, mAdWidth);
        getTopHeight(mContext, mAdObject);
        getBottomHeight(mContext);
        layoutParams.height = (int) (bodyViewHeight);
        mImageView.setLayoutParams(layoutParams);

        Glide.with(mContext).load(adObject.getImgUrl()).into(mImageView);
    }

    /**
     * The group layout has three image views and no title. Only the third image view gets the
     * computed content height; the first two keep the height set in the layout.
     */
    private void bindGroupImageAd() {
        NativeUnifiedADData adObject = (NativeUnifiedADData) mAdObject;
        mAdRootView = (NativeAdContainer) LayoutInflater.from(mContext).inflate(RInformation.getInt(mContext, "layout", "ad_gdt_group_pic"), null);

        commonBindView();

        ImageView iv1 = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "iv_listitem_image1"));
        ImageView iv2 = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "iv_listitem_image2"));
        ImageView iv3 = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "iv_listitem_image3"));
        mTvDesc = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "tv_listitem_ad_desc"));
        mTvBtnText = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "btn_listitem_creative"));

        View rootWrapperView = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "gdt_rootWrapper"));
        ArrayList<View> clickView = new ArrayList<>();
        clickView.add(rootWrapperView);
        adObject.bindAdToView(mContext, mAdRootView, null, clickView);

        mTvDesc.setText(adObject.getDesc());
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv3.getLayoutParams();
        float bodyViewHeight = getContentHeight(mContext, mAdObject, mAdWidth);
        getTopHeight(mContext, mAdObject);
        getBottomHeight(mContext);
        layoutParams.height = (int) (bodyViewHeight);
        iv3.setLayoutParams(layoutParams);
        List<String> imgList = adObject.getImgList();
        // A null or empty list leaves all three images unloaded. Otherwise up to indices 0 to 2
        // are read; a view without an entry stays empty.
        if (imgList != null && !imgList.isEmpty()) {
            Glide.with(mContext).load(imgList.get(0)).into(iv1);
            if (imgList.size() > 1) Glide.with(mContext).load(imgList.get(1)).into(iv2);
            if (imgList.size() > 2) Glide.with(mContext).load(imgList.get(2)).into(iv3);
        }
    }

    /**
     * Only the MediaView takes the computed content height. bindMediaView then attaches the video
     * using the getVideoOption settings, and its listener only logs.
     */
    private void bindVideoImageAd() {
        NativeUnifiedADData adObject = (NativeUnifiedADData) mAdObject;
        mAdRootView = (NativeAdContainer) LayoutInflater.from(mContext).inflate(RInformation.getInt(mContext, "layout", "ad_gdt_large_video"), null);

        commonBindView();

        MediaView mediaView = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "iv_listitem_video"));
        mTvTitle = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "tv_listitem_ad_title"));
        mTvDesc = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "tv_listitem_ad_desc"));
        mTvBtnText = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "btn_listitem_creative"));

        View rootWrapperView = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "gdt_rootWrapper"));
        ArrayList<View> clickView = new ArrayList<>();
        clickView.add(rootWrapperView);

        adObject.bindAdToView(mContext, mAdRootView, null, clickView);

        mTvTitle.setText(adObject.getTitle());
        mTvDesc.setText(adObject.getDesc());
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mediaView.getLayoutParams();
        float bodyViewHeight = getContentHeight(mContext, mAdObject, mAdWidth);
        getTopHeight(mContext, mAdObject);
        getBottomHeight(mContext);
        layoutParams.height = (int) (bodyViewHeight);
        mediaView.setLayoutParams(layoutParams);
        adObject.bindMediaView(mediaView,
                getVideoOption(), new NativeADMediaListener() {

                    @Override
                    public void onVideoInit() {
                        Logger.d("AdTypeGdt", "onVideoInit: ");
                    }

                    @Override
                    public void onVideoLoading() {
                        Logger.d("AdTypeGdt", "onVideoLoading: ");
                    }

                    @Override
                    public void onVideoReady() {
                        Logger.d("AdTypeGdt", "onVideoReady");
                    }

                    @Override
                    public void onVideoLoaded(int videoDuration) {
                        Logger.d("AdTypeGdt", "onVideoLoaded: ");
                    }

                    @Override
                    public void onVideoStart() {
                        Logger.d("AdTypeGdt", "onVideoStart");
                    }

                    @Override
                    public void onVideoPause() {
                        Logger.d("AdTypeGdt", "onVideoPause: ");
                    }

                    @Override
                    public void onVideoResume() {
                        Logger.d("AdTypeGdt", "onVideoResume: ");
                    }

                    @Override
                    public void onVideoCompleted() {
                        Logger.d("AdTypeGdt", "onVideoCompleted: ");
                    }

                    @Override
                    public void onVideoError(AdError error) {
                        Logger.d("AdTypeGdt", "onVideoError: ");
                    }

                    @Override
                    public void onVideoStop() {
                        Logger.d("AdTypeGdt", "onVideoStop");
                    }

                    @Override
                    public void onVideoClicked() {
                        Logger.d("AdTypeGdt", "onVideoClicked");
                    }

                });
    }

    /**
     * Builds the video settings for the video path: autoplay policy 0 with muted autoplay, a muted
     * detail page, cover image and progress bar shown, and both the detail page and user control
     * turned off.
     */
    public static VideoOption getVideoOption() {
        VideoOption.Builder builder = new VideoOption.Builder();
        builder.setAutoPlayPolicy(0).setAutoPlayMuted(true);
        builder.setDetailPageMuted(true);
        builder.setNeedCoverImage(true);
        builder.setNeedProgressBar(true);
        builder.setEnableDetailPage(false);
        builder.setEnableUserControl(false);
        return builder.build();
    }

    /**
     * Maps the ad's app status to a button label. Non-app ads and statuses not listed get the same
     * label as the default case. Status 4 shows the download progress as a percent, so a progress
     * of 37 gives "37%".
     */
    public static void updateAdAction(TextView tvBtnText, NativeUnifiedADData ad) {
        if (!ad.isAppAd()) {
            tvBtnText.setText("浏览");
            return;
        }
        int status = ad.getAppStatus();
        switch (status) {
            case 0:
                if (tvBtnText != null) {
                    tvBtnText.setText("下载");
                }
                break;
            case 1:
                if (tvBtnText != null) {
                    tvBtnText.setText("启动");
                }
                break;
            case 2:
                if (tvBtnText != null) {
                    tvBtnText.setText("更新");
                }
                break;
            case 4:
                if (tvBtnText != null) {
                    tvBtnText.setText(ad.getProgress() + "%");
                }
                break;
            case 8:
                if (tvBtnText != null) {
                    tvBtnText.setText("安装");
                }
                break;
            case 16:
                if (tvBtnText != null) {
                    tvBtnText.setText("下载失败，重新下载");
                }
                break;
            default:
                if (tvBtnText != null) {
                    tvBtnText.setText("浏览");
                }
                break;
        }
    }

    /**
     * Exposure and click call commitExpressData on io.dcloud.feature.ad.gdt.ADGdtFlowView by
     * reflection, passing the context, code 40 for exposure or 41 for click, and both ids. A
     * status change relabels the button of the current layout.
     */
    private NativeADEventListener mNativeADEventListener = new NativeADEventListener() {
        @Override
        public void onADError(AdError adError) {
            Logger.d("AdTypeGdt", "onADError");
        }

        @Override
        public void onADExposed() {
            Logger.d("AdTypeGdt", "onADExposed");
            PlatformUtil.invokeMethod("io.dcloud.feature.ad.gdt.ADGdtFlowView", "commitExpressData", null, new Class[]{Context.class, Integer.class, String.class, String.class}, new Object[]{mContext, 40, mAdpid, mDclouAdpid});
        }

        @Override
        public void onADClicked() {
            Logger.d("AdTypeGdt", "onADClicked");
            PlatformUtil.invokeMethod("io.dcloud.feature.ad.gdt.ADGdtFlowView", "commitExpressData", null, new Class[]{Context.class, Integer.class, String.class, String.class}, new Object[]{mContext, 41, mAdpid, mDclouAdpid});
        }

        @Override
        public void onADStatusChanged() {
            final NativeUnifiedADData data = (NativeUnifiedADData) mAdObject;
            Logger.d("AdTypeGdt", "onADStatusChanged");
            updateAdAction(mTvBtnText, data);
        }
    };

    private interface JsDownloadListener {
        void onDownloadListener(int status);
    }

    /**
     * Empty until setDownloadListener stores one; callDownloadListener does nothing while it is
     * null.
     */
    private JsDownloadListener mJsDownloadListener;

    private void callDownloadListener(int status) {
        if (mJsDownloadListener != null) {
            mJsDownloadListener.onDownloadListener(status);
        }
    }

    /**
     * Stores a listener that, for each status, sends a JSON object {"status": n} to the JS
     * callback id at pJsArgs[2] with JSUtil.OK. pJsArgs needs at least three entries by the time
     * the listener fires.
     */
    public void setDownloadListener(final IWebview pWebViewImpl, final String[] pJsArgs) {


        mJsDownloadListener = new JsDownloadListener() {
            @Override
            public void onDownloadListener(int status) {
                String callback = pJsArgs[2];
                JSONObject result = new JSONObject();
                int errorCode = JSUtil.OK;
                try {
                    result.put("status", status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSUtil.execCallback(pWebViewImpl, callback,
                        result.toString(), errorCode, true, true);
            }
        };
    }

    /**
     * The three height helpers delegate to HeightGdtUtil, using the context and, where needed, the
     * ad object and width.
     */
    @Override
    public float getTopHeight(Context context, Object adObj) {
        return HeightGdtUtil.getTopHeight(context, adObj);
    }

    @Override
    public float getContentHeight(Context context, Object adObj, int width) {
        return HeightGdtUtil.getContentHeight(context, adObj, width);
    }

    @Override
    public float getBottomHeight(Context context) {
        return HeightGdtUtil.getBottomHeight(context);
    }

    /**
     * Returns 0 for every input.
     */
    @Override
    public float getTotalHeight(Context context, Object adObject, int adSelfWidth) {
        return 0;
    }

    /**
     * Unregisters the receiver and clears the field, so a second call does nothing. renderingBind
     * calls it before every new bind, and AdView calls it before switching to a renderer of
     * another family.
     */
    protected void destroy() {
        // only express ads register a receiver
        if (mRenderStatusReceiver != null) {
            mContext.unregisterReceiver(mRenderStatusReceiver);
            mRenderStatusReceiver = null;
        }
    }
}
