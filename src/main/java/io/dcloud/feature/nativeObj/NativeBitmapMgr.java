package io.dcloud.feature.nativeObj;

import android.view.ViewGroup;

import io.dcloud.common.DHInterface.IWebview;

import java.util.HashMap;
import java.util.Map;

/**
 * The feature that keeps a page's native views by uuid.
 */
public class NativeBitmapMgr {
	protected Map<String, NativeView> mNativeViews = new HashMap<>();

	/** Actions this feature does not know answer null. */
	public String execute(IWebview pWebViewImpl, String pActionName, String[] pJsArgs) {
		return null;
	}

	/** "getNativeView" answers the view of a uuid, so the engine can place it in the page. */
	public Object doForFeature(String action, Object arg) {
		// An unknown uuid answers null, and so does any other action.
		return "getNativeView".equals(action) ? mNativeViews.get(arg) : null;
	}

	/** Forgets the view and takes it out of its parent. */
	public synchronized void destroyNativeView(NativeView view) {
		// The view is removed by mUUID, so it must still hold the uuid it was stored under.
		mNativeViews.remove(view.mUUID);
		// A view that has no parent yet is only forgotten.
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}
}
