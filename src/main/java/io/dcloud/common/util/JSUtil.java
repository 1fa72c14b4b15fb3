package io.dcloud.common.util;

import io.dcloud.common.DHInterface.IWebview;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers a page: builds the script that calls the page's callback and hands it to the web view,
 * and wraps values returned to the page at once.
 */
public class JSUtil {
	/**
	 * Status values handed to the page's callback.
	 */
	public static final int OK = 1;
	public static final int ERROR = 2;

	/**
	 * Calls the page's callback with a status and a message (JSON text when isJson, else a string);
	 * with keepCallback the callback stays for later answers.
	 */
	public static void execCallback(IWebview webview, String callbackId, String message, int status, boolean isJson, boolean keepCallback) {
		// quote makes the text a string literal; isJson text goes in as it is and must be valid
		// script.
		String value = isJson ? message : JSONObject.quote(message);
		// E.g. id "cb1", status OK, message hi: __JSBridge__.execCallback("cb1",1,"hi",false);
		webview.evalJS("__JSBridge__.execCallback(" + JSONObject.quote(callbackId) + "," + status + "," + value + "," + keepCallback + ");");
	}

	public static void execCallback(IWebview webview, String callbackId, JSONObject message, int status, boolean keepCallback) {
		execCallback(webview, callbackId, message.toString(), status, true, keepCallback);
	}

	public static String wrapJsVar(JSONArray value) {
		return value.toString();
	}

	/** A value for the page: a quoted string when isString, else the text as it is. */
	public static String wrapJsVar(String value, boolean isString) {
		return isString ? JSONObject.quote(value) : value;
	}
}
