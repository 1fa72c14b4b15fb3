package io.dcloud.feature.nativeObj;

import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.PdrUtil;

import org.json.JSONObject;

/**
 * A native view the page places by its styles (left, top, width, height: "50%", "120px" or page
 * units). Its content goes in the inner box those styles give, in px.
 */
public class NativeView extends FrameLayout {
	public String mUUID;
	protected IWebview mIWebview;
	public int mInnerLeft;
	public int mInnerTop;
	public int mInnerWidth;
	public int mInnerHeight;
	/** When true the content sizes itself (added with a wrap_content height). */
	public boolean isLayoutAdapt;

	public NativeView(Context context, IWebview webview, String uuid, String id, JSONObject styles) {
		super(context);
		mIWebview = webview;
		mUUID = uuid;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// The page's scale, used for values given in page units.
		float scale = webview.getScale();
		// Horizontal values are taken against the screen width and vertical ones against its
		// height. The third argument passes 0 for the position and the full screen for the size.
		mInnerLeft = PdrUtil.convertToScreenInt(styles.optString("left"), metrics.widthPixels, 0, scale);
		mInnerTop = PdrUtil.convertToScreenInt(styles.optString("top"), metrics.heightPixels, 0, scale);
		mInnerWidth = PdrUtil.convertToScreenInt(styles.optString("width"), metrics.widthPixels, metrics.widthPixels, scale);
		mInnerHeight = PdrUtil.convertToScreenInt(styles.optString("height"), metrics.heightPixels, metrics.heightPixels, scale);
	}

	public IWebview getIWebview() {
		return mIWebview;
	}
}
