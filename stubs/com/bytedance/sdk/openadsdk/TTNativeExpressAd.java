// Stand-in for the CSJ SDK's express (template) ad; a test or start makes one and adds it with TTAdSdk.addAd.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Events: renderSuccess, renderFail, show and dislike, and a click on getExpressAdView(); the
 * listeners hear of each. It is not a download ad.
 */
public class TTNativeExpressAd {
    private final FrameLayout expressAdView;
    private ExpressAdInteractionListener listener;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;

    public TTNativeExpressAd(Context context) {
        expressAdView = new FrameLayout(context);
        expressAdView.setOnClickListener(v -> {
            if (listener != null) listener.onAdClicked(v, 2);
        });
    }

    public View getExpressAdView() {
        return expressAdView;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    /** The result comes when a test or start calls renderSuccess or renderFail. */
    public void render() {
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        dislikeCallback = callback;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public void destroy() {
    }

    /** Rendered at the size in dp. */
    public void renderSuccess(float width, float height) {
        if (listener != null) listener.onRenderSuccess(expressAdView, width, height);
    }

    public void renderFail() {
        // Message and code are fixed here; the real SDK reports the render failure's own.
        if (listener != null) listener.onRenderFail(expressAdView, "render failed", -1);
    }

    public void show() {
        if (listener != null) listener.onAdShow(expressAdView, 2);
    }

    /** The viewer picks a reason in the dislike dialog. */
    public void dislike(int position, String value) {
        if (dislikeCallback != null) dislikeCallback.onSelected(position, value);
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String message, int code);

        /** width and height in dp */
        void onRenderSuccess(View view, float width, float height);
    }
}
