package io.dcloud.feature.ad;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.adapter.util.AndroidResources;
import io.dcloud.common.adapter.util.SP;
import io.dcloud.common.util.LoadAppUtils;
import io.dcloud.feature.ad.dcloud.ADHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the ad configuration that ADHandler.pull cached: the uniad part
 * {"adpids":{adpid:{provider:id,...,"_psp_":"gdt,csj","_type_":"template"}},"appkeys":{provider:key},
 * "splash":{provider:splash id,"_adpid_":the splash's adpid}}.
 */
public class AdSplashUtil {

	private static JSONObject getUniadConfig() {
		String uniad = SP.getBundleData(ADHandler.AdTag, "uniad");
		try {
			// An empty or unparseable cache counts as no configuration, so the lookups below fall
			// back to meta-data.
			return TextUtils.isEmpty(uniad) ? null : new JSONObject(uniad);
		} catch (JSONException e) {
			return null;
		}
	}

	/** The adpids map (adpid to its provider config), or null when no configuration is cached. */
	public static JSONObject getUniad() {
		JSONObject uniad = getUniadConfig();
		return uniad == null ? null : uniad.optJSONObject("adpids");
	}

	/** The provider config of an adpid as JSON text, or null when it is unknown. */
	public static String getAdpId(IApp app, String adpid) {
		JSONObject adpids = getUniad();
		JSONObject config = adpids == null ? null : adpids.optJSONObject(adpid);
		return config == null ? null : config.toString();
	}

	/** A provider's app key from the configuration, else from the application meta-data metaKey. */
	public static String getAppKey(String metaKey, String provider) {
		JSONObject uniad = getUniadConfig();
		JSONObject appkeys = uniad == null ? null : uniad.optJSONObject("appkeys");
		// A missing provider gives null and an empty key counts as missing; either way the
		// meta-data value is used.
		String key = appkeys == null ? null : appkeys.optString(provider, null);
		return TextUtils.isEmpty(key) ? AndroidResources.getMetaValue(metaKey) : key;
	}

	/** A splash id of the configuration's "splash" part (tag a provider or "_adpid_"), else the meta-data metaKey. */
	public static String getSplashAdpId(Context context, String tag, String metaKey) {
		JSONObject uniad = getUniadConfig();
		JSONObject splash = uniad == null ? null : uniad.optJSONObject("splash");
		String id = splash == null ? null : splash.optString(tag, null);
		// An empty id falls back to the meta-data, as with the app key.
		return TextUtils.isEmpty(id) ? AndroidResources.getMetaValue(metaKey) : id;
	}

	/** Keeps the engine's splash settings of an app (bg, img, adid) for the splash views, with its appid, in place of the last app's. */
	public static void saveOperate(Context context, String appid, HashMap<String, String> values) {
		// The last app's bg, img and adid are cleared first, so keys missing from values don't
		// carry over.
		for (String key : new String[] { "bg", "img", "adid" }) {
			SP.setBundleData(ADHandler.AdTag, key, null);
		}
		for (Map.Entry<String, String> entry : values.entrySet()) {
			SP.setBundleData(ADHandler.AdTag, entry.getKey(), entry.getValue());
		}
		// Marks which app the settings above belong to.
		SP.setBundleData(ADHandler.AdTag, "appid", appid);
	}

	public static Drawable getApplicationIcon(Context context) {
		return context.getApplicationInfo().loadIcon(context.getPackageManager());
	}

	public static String getApplicationName(Context context) {
		return LoadAppUtils.getAppName(context);
	}
}
