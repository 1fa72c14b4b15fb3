package io.dcloud.feature.ad.dcloud;

import org.json.JSONObject;

/**
 * Receives the answer of an ad configuration pull.
 */
public interface IADReceiver {
	/**
	 * Gets the service's JSON answer to the pull.
	 */
	void onReceiver(JSONObject response);

	/** msg is the HTTP status when the service answered with an error. */
	void onError(String error, String msg);
}
