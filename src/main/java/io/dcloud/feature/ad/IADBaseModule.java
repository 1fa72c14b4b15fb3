package io.dcloud.feature.ad;

import android.app.Activity;
import android.content.Context;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.feature.nativeObj.NativeView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An ad provider's module, made by AdFlowMgr from the class name the engine gives for its key.
 */
public abstract class IADBaseModule {
	protected String AD_TAG;
	protected String mAppKey;
	/** The last feed request: 0 loading, 1 loaded, -1 failed. */
	protected int mAdStutus;
	/** The last feed request by provider key: 0 loading, 2 loaded, 3 failed. */
	protected Map<String, Integer> adStatus = new HashMap<>();

	/**
	 * Both calls carry the provider tag, so one listener can tell which provider answered.
	 */
	public interface ADsRequestResultListener {
		void success(JSONArray ads, String platform);

		void fail(JSONObject response, String platform);
	}

	/**
	 * load means the video is ready to show, close's isEnded tells whether it played to the end,
	 * and verify passes the provider's reward check.
	 */
	public interface RewardResultListener {
		void load();

		/** callback: the page is told of this error at once. */
		void error(int code, String msg, boolean callback);

		void close(boolean isEnded);

		void verify(boolean valid);
	}

	public int getAdStutus() {
		return mAdStutus;
	}

	protected void setGdtStatus(int status) {
		adStatus.put("gdt", status);
	}

	protected void set360Status(int status) {
		adStatus.put("360", status);
	}

	protected void setCsjStatus(int status) {
		adStatus.put("csj", status);
	}

	/**
	 * count is how many ads to ask for; adpid is the provider's id and dcloudAdid the page's.
	 */
	public abstract void getADs(IApp app, Activity activity, String adpid, String dcloudAdid, int count, String type, String width, ADsRequestResultListener listener);

	public abstract void loadReward(IApp app, Activity activity, String adpid, String dcloudAdid, RewardResultListener listener, JSONObject urlCallback);

	public abstract void showReward();

	public abstract void destroyReward();

	/** The cached ad whose hashCode is the JSON's __id, or null. */
	public abstract Object findADs(JSONObject node);

	/** {"adid_ad": provider adpid, "adid_dcloud": the page's adpid} of the JSON's __id. */
	public abstract Map findAdpIdMap(JSONObject node);

	public abstract IADFlowView createADFlowView(AdFlowView parentView, String adid, String dcloudId);

	public abstract void releaseAdData(JSONObject node, AdFlowView parentView);

	public abstract float getTopHeight(Context context, Object adData);

	public abstract float getTotalHeight(Context context, Object adData, int width);

	public abstract float getContentHeight(Context context, int width, Object adData);

	public abstract float getBottomHeight(Context context);

	public abstract void cleanAdData(NativeView view);
}
