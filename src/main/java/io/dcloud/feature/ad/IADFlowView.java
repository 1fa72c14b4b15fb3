package io.dcloud.feature.ad;

import android.content.Context;

import io.dcloud.common.util.TestUtil;
import io.dcloud.common.util.ThreadPool;

import org.json.JSONObject;

/**
 * A provider's rendering of one ad inside an AdFlowView.
 */
public abstract class IADFlowView {

	public abstract void bind(Object adData);

	public abstract void renderBind(Object adData);

	public abstract void setStyle(JSONObject styles, boolean updateNativeView);

	public abstract void configurationChange();

	public abstract void clearNativeViewData();

	public abstract void changeDownloadStatus();

	/**
	 * The ad bound to this view, or null; modules compare it by identity.
	 */
	public abstract Object getADData();

	/** Reports an ad event (40 shown, 41 clicked) to the ad statistics, off the caller's thread. */
	protected static void commitAdData(final Context context, final Integer event, String provider, final String tid, final String adpid, final String dcloudAdpid) {
		// Run on the pool so the view callbacks that report shows and clicks return at once.
		ThreadPool.self().addThreadTask(new Runnable() {
			@Override
			public void run() {
				TestUtil.PointTime.commitTid(context, null, tid, null, event, null, adpid, dcloudAdpid);
			}
		});
	}
}
