/*
 * Binds one ad object from the openadsdk library into an AdView hosted by a Weex component.
 * renderingBind stores the context, ids, width and component in fields, clears the view, then
 * either builds a native layout for a TTFeedAd through renderByType and one of four bind methods,
 * or renders a TTNativeExpressAd and adds its view once rendering succeeds. Show and click
 * callbacks on both paths report codes 40 and 41 through a reflective call carrying the two ad
 * ids, and heights come from HeightCsjUtil. One shared download listener updates the button text
 * and forwards a numeric status to a JS callback registered by setDownloadListener.
 */
package io.dcloud.feature.weex_ad;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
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
 * One instance holds the state of one bound ad at a time; the SDK callbacks created during binding
 * read these fields when they fire later, so rebinding with another object changes what those
 * callbacks see.
 */
public class AdTypeCsj implements IAdType {
    private final String TAG = "AdTypeCsj";  //调试Tag
    //广告View
    private AdView mAdView;
    //AdView 根布局
    private RelativeLayout mAdRootView;
    //文字描述
    private TextView mTvTitle;
    private TextView mTvDesc;
    //点击事件
    private TextView mTvBtnText;
    // 图片
    private ImageView mImageView;
    private Context mContext;
    // 广告对象
    public Object mAdObject;
    //广告像素（宽度）
    private int mAdWidth;

    /**
     * Supplies the instance id and ref used to set the Weex style height, to the rendered height
     * on express success or to 0 on dislike.
     */
    private WXComponent mWXComponent;
    // 开发者页面传入的广告id
    private String mAdpid;
    // DCloud 的广告id
    private String mDclouAdpid;

    // 下载事件的中转js回调
    private JsDownloadListener mJsDownloadListener;

    /**
     * Returns this at once when the same object is already bound, leaving the views untouched. ids
     * must hold String values under adid_ad and adid_dcloud; a missing key stores null and a
     * non-String value throws ClassCastException. An object of neither ad type only clears the
     * view.
     */
    public IAdType renderingBind(Context context, AdView adView, Object object, Map ids, int adWidth, WXComponent component) {
        if (mAdObject == object)
            return this;
        mAdView = adView;
        mContext = context;
        mAdObject = object;
        mAdWidth = adWidth;
        mWXComponent = component;
        mAdpid = (String) ids.get("adid_ad");
        mDclouAdpid = (String) ids.get("adid_dcloud");
        // Old ad content is removed first; for express ads the new view is added later in
        // onRenderSuccess, so the AdView stays empty until rendering finishes.
        adView.removeAllViews();
        if (object instanceof TTFeedAd) {
            renderByType();
        } else if (object instanceof TTNativeExpressAd) {
            addExpressAdView();
        }
        return this;
    }

    /**
     * The interaction listener is attached before render() is called, so the render result reaches
     * onRenderSuccess or onRenderFail.
     */
    private void addExpressAdView() {
        final TTNativeExpressAd ttNativeExpressAd = (TTNativeExpressAd) mAdObject;

        ttNativeExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                Logger.d(TAG, "广告被点击");
                // Click report with code 41 and both ids; the Class array must match the target
                // method's parameter types exactly, which is why the int literal is passed as a
                // boxed Integer.
                PlatformUtil.invokeMethod("io.dcloud.feature.ad.csj.ADCsjFlowView", "commitExpressData", null, new Class[]{
                        Context.class, Integer.class, String.class, String.class}, new Object[]{mContext, 41, mAdpid, mDclouAdpid});
            }

            @Override
            public void onAdShow(View view, int type) {
                Logger.d(TAG, "广告展示 " + view.getHeight());
                // Show report with code 40, same reflective target and arguments as the click
                // report.
                PlatformUtil.invokeMethod("io.dcloud.feature.ad.csj.ADCsjFlowView", "commitExpressData", null, new Class[]{
                        Context.class, Integer.class, String.class, String.class}, new Object[]{mContext, 40, mAdpid, mDclouAdpid});
            }

            @Override
            public void onRenderFail(View view, String message, int code) {
                // On failure nothing is added and the style height is not changed, so the
                // component keeps whatever height it had.
                Logger.d(TAG, "广告展示失败 " + message + " code:" + code);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Logger.d(TAG, "渲染成功1 " + height);
                Logger.d(TAG, "渲染成功2 " + view.getHeight());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The express view is added only here, so a failed render never places anything in
                // the AdView.
                mAdView.addView(ttNativeExpressAd.getExpressAdView(), layoutParams);
                ttNativeExpressAd.setDownloadListener(ttAppDownloadListener);
                // The render callback reports height in dp, and the Weex style height is set in
                // pixels. For example, height = 250 at density 3.0 gives 750.
                WXBridgeManager.getInstance().setStyleHeight(mWXComponent.getInstanceId(), mWXComponent.getRef(), height * mContext.getResources().getDisplayMetrics().density);
            }
        });
        ttNativeExpressAd.render();
        // Dislike is bound right after render is requested, whatever its outcome; the cast needs
        // mContext to be an Activity, otherwise it throws ClassCastException.
        bindDislike(ttNativeExpressAd);
    }

    //通过类型分类渲染
    private void renderByType() {
        TTFeedAd ttFeedAd = (TTFeedAd) mAdObject;
        // The listener is attached before any layout is inflated; its handlers check mTvBtnText
        // for null because a download event can arrive before a layout assigns it.
        ttFeedAd.setDownloadListener(ttAppDownloadListener);
        // Each bind method inflates mAdRootView and assigns mTvBtnText. Image modes other than 2,
        // 3, 4 and 5 have no layout and leave the AdView empty.
        switch (ttFeedAd.getImageMode()) {
            case 3:
                bindLargeImageAd();
                break;
            case 4:
                bindGroupImageAd();
                break;
            case 2:
                bindSmallImageAd();
                break;
            case 5:
                bindVideoImageAd();
                break;
            default:
                return;
        }
        // 交互类型 4 为下载类广告，按钮文字由下载状态决定
        if (ttFeedAd.getInteractionType() != 4) {
            // For any other interaction type the button shows the SDK's text once; for type 4 the
            // download listener's texts fill it instead.
            mTvBtnText.setText(ttFeedAd.getButtonText());
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Logger.d("adadad", "renderingBind inner 4 ");
        // The inflated root was created with a null parent, so these LinearLayout params are the
        // ones it lays out with inside the AdView.
        mAdView.addView(mAdRootView, layoutParams);
    }

    /**
     * Inflates the large-picture layout, sets title and description, sizes the image to
     * HeightCsjUtil's content height for mAdWidth, and loads only the first image of the list, and
     * only when it is valid.
     */
    private void bindLargeImageAd() {
        TTFeedAd ttFeedAd = (TTFeedAd) this.mAdObject;

        //inflate view
        mAdRootView = (RelativeLayout) LayoutInflater.from(mContext).inflate(
                RInformation.getInt(mContext, "layout", "ad_base_large_pic"), null);

        //bindView 1、创建显示广告的view
        mImageView = (ImageView) mAdRootView.findViewById(RInformation.getInt(mContext, "id", "iv_listitem_image"));
        mTvTitle = (TextView) mAdRootView.findViewById(RInformation.getInt(mContext, "id", "tv_listitem_ad_title"));
        mTvDesc = (TextView) mAdRootView.findViewById(RInformation.getInt(mContext, "id", "tv_listitem_ad_desc"));
        mTvBtnText = (TextView) mAdRootView.findViewById(RInformation.getInt(mContext, "id", "btn_listitem_creative"));

        //bindData 2、把广告需要的数据与广告view绑定
        //可点击的view
        List<View> clickViews = new ArrayList<>();
        clickViews.add(mTvBtnText);
        clickViews.add(mAdRootView);

        // getTitle and getDescription values go straight to the views; a null text shows as empty.
        mTvTitle.setText(ttFeedAd.getTitle());
        mTvDesc.setText(ttFeedAd.getDescription());
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
        float contentHeight = getContentHeight(mContext, this.mAdObject, mAdWidth);
        getTopHeight(mContext, this.mAdObject);
        getBottomHeight(mContext);
        // The float is truncated, not rounded: a content height of 337.8 gives 337 px.
        layoutParams.height = (int) contentHeight;
        mImageView.setLayoutParams(layoutParams);
        if (ttFeedAd.getImageList() != null && !ttFeedAd.getImageList().isEmpty()) {
            TTImage image = ttFeedAd.getImageList().get(0);
            if (image != null && image.isValid()) {
                Glide.with(mContext).load(image.getImageUrl()).into(mImageView);
            }
        }

        // The same list is passed as both click and creative views, so the button and the whole
        // root each trigger the ad's click handling.
        registerViewForInteraction(mAdRootView, clickViews, clickViews);
    }

    /**
     * Same steps as bindLargeImageAd with the small-picture layout, which must define the same
     * four view ids or findViewById returns null and the later calls throw.
     */
    private void bindSmallImageAd() {
        TTFeedAd ttFeedAd = (TTFeedAd) this.mAdObject;

        //inflate view
        mAdRootView = (RelativeLayout) LayoutInflater.from(mContext).inflate(
                RInformation.getInt(mContext, "layout", "ad_base_small_pic"), null);

        //bindView 1、创建显示广告的view
        mImageView = (ImageView) mAdRootView.findViewById(RInformation.getInt(mContext, "id", "iv_listitem_image"));
        mTvTitle = (TextView) mAdRootView.findViewById(RInformation.getInt(mContext, "id", "tv_listitem_ad_title"));
        mTvDesc = (TextView) mAdRootView.findViewById(RInformation.getInt(mContext, "id", "tv_listitem_ad_desc"));
        mTvBtnText = (TextView) mAdRootView.findViewById(RInformation.getInt(mContext, "id", "btn_listitem_creative"));

        //bindData 2、把广告需要的数据与广告view绑定
        //可点击的view
        List<View> clickViews = new ArrayList<>();
        clickViews.add(mTvBtnText);
        clickViews.add(mAdRootView);

        mTvTitle.setText(ttFeedAd.getTitle());
        mTvDesc.setText(ttFeedAd.getDescription());
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
        float contentHeight = getContentHeight(mContext, this.mAdObject, mAdWidth);
        getTopHeight(mContext, this.mAdObject);
        getBottomHeight(mContext);
        layoutParams.height = (int) contentHeight;
        mImageView.setLayoutParams(layoutParams);
        if (ttFeedAd.getImageList() != null && !ttFeedAd.getImageList().isEmpty()) {
            TTImage image = ttFeedAd.getImageList().get(0);
            if (image != null && image.isValid()) {
                Glide.with(mContext).load(image.getImageUrl()).into(mImageView);
            }
        }

        registerViewForInteraction(mAdRootView, clickViews, clickViews);
    }

    /**
     * Inflates the three-image layout; title, description and click registration match the
     * single-image binds.
     */
    private void bindGroupImageAd() {
        TTFeedAd ttFeedAd = (TTFeedAd) this.mAdObject;

        //inflate view
        mAdRootView = (RelativeLayout) LayoutInflater.from(mContext).inflate(
                RInformation.getInt(mContext, "layout", "ad_base_group_pic"), null);

        //bindView 1、创建显示广告的view
        ImageView iv1 = (ImageView) mAdRootView.findViewById(RInformation.getInt(mContext, "id", "iv_listitem_image1"));
        ImageView iv2 = (ImageView) mAdRootView.findViewById(RInformation.getInt(mContext, "id", "iv_listitem_image2"));
        ImageView iv3 = (ImageView) mAdRootView.findViewById(RInformation.getInt(mContext, "id", "iv_listitem_image3"));
        mTvTitle = (TextView) mAdRootView.findViewById(RInformation.getInt(mContext, "id", "tv_listitem_ad_title"));
        mTvDesc = (TextView) mAdRootView.findViewById(RInformation.getInt(mContext, "id", "tv_listitem_ad_desc"));
        mTvBtnText = (TextView) mAdRootView.findViewById(RInformation.getInt(mContext, "id", "btn_listitem_creative"));

        //bindData 2、把广告需要的数据与广告view绑定
        //可点击的view
        List<View> clickViews = new ArrayList<>();
        clickViews.add(mTvBtnText);
        clickViews.add(mAdRootView);

        mTvTitle.setText(ttFeedAd.getTitle());
        mTvDesc.setText(ttFeedAd.getDescription());
        // Only iv3 receives the computed height; iv1 and iv2 keep the heights their layout
        // defines.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv3.getLayoutParams();
        float contentHeight = getContentHeight(mContext, this.mAdObject, mAdWidth);
        getTopHeight(mContext, this.mAdObject);
        getBottomHeight(mContext);
        layoutParams.height = (int) contentHeight;
        iv3.setLayoutParams(layoutParams);
        // Indices 1 and 2 are read only when the list holds them; a view without an image stays
        // empty.
        if (ttFeedAd.getImageList() != null && !ttFeedAd.getImageList().isEmpty()) {
            TTImage image = ttFeedAd.getImageList().get(0);
            if (image != null && image.isValid()) {
                Glide.with(mContext).load(image.getImageUrl()).into(iv1);
            }

            TTImage image1 = ttFeedAd.getImageList().size() > 1 ? ttFeedAd.getImageList().get(1) : null;
            if (image1 != null && image1.isValid()) {
                Glide.with(mContext).load(image1.getImageUrl()).into(iv2);
            }

            // A list of two images gives null here, so iv3 stays empty while iv1 and iv2 are
            // filled.
            TTImage image2 = ttFeedAd.getImageList().size() > 2 ? ttFeedAd.getImageList().get(2) : null;
            if (image2 != null && image2.isValid()) {
                Glide.with(mContext).load(image2.getImageUrl()).into(iv3);
            }
        }

        registerViewForInteraction(mAdRootView, clickViews, clickViews);
    }

    /**
     * Sizes the video container like the image views, then places the SDK's own ad view inside it
     * instead of loading an image.
     */
    private void bindVideoImageAd() {
        TTFeedAd ttFeedAd = (TTFeedAd) this.mAdObject;

        //inflate view
        mAdRootView = (RelativeLayout) LayoutInflater.from(mContext).inflate(
                RInformation.getInt(mContext, "layout", "ad_base_large_video"), null);

        //bindView 1、创建显示广告的view
        ViewGroup videoContainer = (ViewGroup) mAdRootView.findViewById(RInformation.getInt(mContext, "id", "iv_listitem_video"));
        mTvTitle = (TextView) mAdRootView.findViewById(RInformation.getInt(mContext, "id", "tv_listitem_ad_title"));
        mTvDesc = (TextView) mAdRootView.findViewById(RInformation.getInt(mContext, "id", "tv_listitem_ad_desc"));
        mTvBtnText = (TextView) mAdRootView.findViewById(RInformation.getInt(mContext, "id", "btn_listitem_creative"));

        //bindData 2、把广告需要的数据与广告view绑定
        //可点击的view
        List<View> clickViews = new ArrayList<>();
        clickViews.add(mTvBtnText);
        clickViews.add(mAdRootView);

        mTvTitle.setText(ttFeedAd.getTitle());
        mTvDesc.setText(ttFeedAd.getDescription());
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
        float contentHeight = getContentHeight(mContext, this.mAdObject, mAdWidth);
        getTopHeight(mContext, this.mAdObject);
        getBottomHeight(mContext);
        layoutParams.height = (int) contentHeight;
        videoContainer.setLayoutParams(layoutParams);

        //获取广告View的方法
        View adView = ttFeedAd.getAdView();
        //判断广告View是否已经被添加过
        if (adView != null && adView.getParent() == null) {
            // Clears the container's layout-defined children so the ad view is its only child.
            videoContainer.removeAllViews();
            videoContainer.addView(adView);
        }
        registerViewForInteraction(mAdRootView, clickViews, clickViews);
    }

    /**
     * The four height methods forward their arguments unchanged to HeightCsjUtil, so any sizing
     * rule lives there.
     */
    @Override
    public float getTopHeight(Context context, Object object) {
        return HeightCsjUtil.getTopHeight(context, object);
    }

    @Override
    public float getContentHeight(Context context, Object object, int width) {
        return HeightCsjUtil.getContentHeight(context, object, width);
    }

    @Override
    public float getBottomHeight(Context context) {
        return HeightCsjUtil.getBottomHeight(context);
    }

    @Override
    public float getTotalHeight(Context context, Object object, int width) {
        return HeightCsjUtil.getTotalHeight(context, object, width);
    }

    /**
     * Shared by feed and express ads. Each state sets a button text and forwards a status: idle 0,
     * active 1, paused 2, finished 3, failed 4, installed 6; no state here sends 5.
     */
    private TTAppDownloadListener ttAppDownloadListener = new TTAppDownloadListener() {
        @Override
        public void onIdle() {
            // For an express ad no feed layout is inflated, so the button may be null while status
            // is still forwarded.
            if (mTvBtnText != null)
                mTvBtnText.setText("开始下载");
            callDownloadListener(0);
        }

        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            if (mTvBtnText != null)
                mTvBtnText.setText("下载中");
            // Fires on each progress update, so JS receives status 1 repeatedly during a download;
            // byte counts are not forwarded.
            callDownloadListener(1);
        }

        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            if (mTvBtnText != null)
                mTvBtnText.setText("下载暂停");
            callDownloadListener(2);
        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            if (mTvBtnText != null)
                mTvBtnText.setText("重新下载");
            callDownloadListener(4);
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            if (mTvBtnText != null)
                mTvBtnText.setText("点击安装");
            callDownloadListener(3);
        }

        @Override
        public void onInstalled(String fileName, String appName) {
            if (mTvBtnText != null)
                mTvBtnText.setText("点击打开");
            callDownloadListener(6);
        }
    };

    /**
     * Drops the status silently when setDownloadListener has not been called yet.
     */
    private void callDownloadListener(int status) {
        if (mJsDownloadListener != null) {
            mJsDownloadListener.onDownloadListener(status);
        }
    }

    /**
     * Replaces any earlier JS listener. jsArgs must have at least three entries; index 2 is read
     * only when an event fires, so a shorter array throws ArrayIndexOutOfBoundsException at the
     * first download event, not here.
     */
    public void setDownloadListener(final IWebview webViewImpl, final String[] jsArgs) {
        mJsDownloadListener = new JsDownloadListener() {
            @Override
            public void onDownloadListener(int status) {
                String callbackId = jsArgs[2];
                JSONObject json = new JSONObject();
                int code = JSUtil.OK;
                try {
                    // The payload is a JSON string such as {"status":1} for an active download;
                    // the code is always JSUtil.OK, including for the failed status 4.
                    json.put("status", status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSUtil.execCallback(webViewImpl, callbackId, json.toString(), code, true, true);
            }
        };
    }

    private void bindDislike(TTNativeExpressAd ttNativeExpressAd) {
        ttNativeExpressAd.setDislikeCallback((Activity) mContext, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value) {
                Logger.d(TAG, "点击 " + value);
                // Selecting a reason empties the view and sets the Weex height to 0 so the
                // component collapses, then passes the chosen text to the AdView's listener if one
                // is set.
                mAdView.removeAllViews();
                WXBridgeManager.getInstance().setStyleHeight(mWXComponent.getInstanceId(), mWXComponent.getRef(), 0);
                if (mAdView.mOnDislikeListener != null) {
                    mAdView.mOnDislikeListener.onDislike(value);
                }
            }

            @Override
            public void onCancel() {
                // Cancelling only logs; the ad stays shown and its height is unchanged.
                Logger.d(TAG, "点击取消 ");
            }
        });
    }

    /**
     * 注册需要参与互动的View，用于交互反馈处理
     *
     * @param container     可点击广告的容器，比如整个广告项
     * @param clickViews    可以被点击的view合集
     * @param creativeViews 广告中被点击后可触发点击行为的view，比如广告中“下载”文字所在的view
     */
    private void registerViewForInteraction(View container, List<View> clickViews, List<View> creativeViews) {
        ((TTFeedAd) mAdObject).registerViewForInteraction((ViewGroup) container, clickViews, creativeViews, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                // A null ad sends no report; otherwise code 41 goes out the same way as for
                // express clicks.
                if (ad != null) {
                    PlatformUtil.invokeMethod("io.dcloud.feature.ad.csj.ADCsjFlowView", "commitExpressData", null, new Class[]{
                            Context.class, Integer.class, String.class, String.class}, new Object[]{mContext, 41, mAdpid, mDclouAdpid});
                }
            }

            // Creative clicks send no report, so only onAdClicked produces code 41 on the feed
            // path.
            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {

            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                // Code 40 is sent when the SDK reports the feed ad shown, matching the express
                // onAdShow report.
                if (ad != null) {
                    PlatformUtil.invokeMethod("io.dcloud.feature.ad.csj.ADCsjFlowView", "commitExpressData", null, new Class[]{
                            Context.class, Integer.class, String.class, String.class}, new Object[]{mContext, 40, mAdpid, mDclouAdpid});
                }
            }
        });
    }

    // 取出回调js的对象
    private interface JsDownloadListener {
        void onDownloadListener(int status); // 把下载状态回调给js
    }
}
