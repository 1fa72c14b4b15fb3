package io.dcloud.feature.ad;

import android.content.Context;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.JSUtil;
import io.dcloud.feature.nativeObj.NativeView;

import org.json.JSONObject;

/**
 * The page's ad view: it holds one provider flow view and passes its rendering, dislike and
 * download events to the page's listeners.
 */
public class AdFlowView extends NativeView {
	private IADFlowView mChildView;
	private String mRenderingCallbackId;
	private String mDislikeCallbackId;
	private String mDownloadCallbackId;

	public AdFlowView(Context context, IWebview webview, String uuid, String id, JSONObject styles) {
		super(context, webview, uuid, id, styles);
	}

	public IADFlowView getChildView() {
		return mChildView;
	}

	public void setChildView(IADFlowView childView) {
		mChildView = childView;
	}

	public void bind(Object adData) {
		// mChildView is null until setChildView, so bind and the other pass-throughs need it set
		// first.
		mChildView.bind(adData);
	}

	public void renderingBind(Object adData) {
		mChildView.renderBind(adData);
	}

	public void changeDownloadStatus() {
		mChildView.changeDownloadStatus();
	}

	/** args[0] is the page's callback id. */
	public void setRenderingListener(IWebview webview, String[] args) {
		// args needs at least one item. Only the latest id is kept, and a null id silences the
		// event.
		mRenderingCallbackId = args[0];
	}

	public void setDislikeListener(IWebview webview, String[] args) {
		mDislikeCallbackId = args[0];
	}

	public void setDownloadListener(IWebview webview, String[] args) {
		mDownloadCallbackId = args[0];
	}

	/** code 0 rendered at width x height (dp), -1 failed. */
	public void callRenderingListener(int code, int width, int height) {
		if (mRenderingCallbackId != null) {
			// Single-quoted JSON-like text; the numbers need no quoting, e.g.
			// {'code':0,'width':360,'height':120}.
			JSUtil.execCallback(mIWebview, mRenderingCallbackId, "{'code':" + code + ",'width':" + width + ",'height':" + height + "}", JSUtil.OK, true, true);
		}
	}

	public void callDislikeListener(String reason) {
		if (mDislikeCallbackId != null) {
			// quote escapes the reason and adds the double quotes; a null reason becomes "".
			JSUtil.execCallback(mIWebview, mDislikeCallbackId, "{'reason':" + JSONObject.quote(reason) + "}", JSUtil.OK, true, true);
		}
	}

	/** status 0 idle, 1 downloading, 2 paused, 3 downloaded, 4 failed, 6 installed. */
	public void callDownloadListener(int status) {
		if (mDownloadCallbackId != null) {
			JSUtil.execCallback(mIWebview, mDownloadCallbackId, "{'status':" + status + "}", JSUtil.OK, true, true);
		}
	}

	public void setClip() {
		setClipChildren(true);
	}

	/** Lays the view out again after its content changed size. */
	public void reDraw() {
		// requestLayout remeasures for the new content size; invalidate redraws what is shown.
		requestLayout();
		invalidate();
	}
}
