/*
 * Resolves the stream-app resource ids by name once, when the class loads, so PlatformUtil's
 * application context must be available by then.
 */
package io.dcloud.appstream;

import android.content.Context;

import io.dcloud.common.adapter.util.PlatformUtil;

/**
 * The stream-app resource ids, looked up by name.
 */
public class StreamR {
	public static final int STREAMAPP_BACK_GUIDE = id("layout", "streamapp_back_guide");
	public static final int STREAMAPP_BACK_GUIDE_TITLE = id("id", "streamapp_back_guide_title");
	public static final int STREAMAPP_BACK_GUIDE_CHECKBOX = id("id", "streamapp_back_guide_checkbox");
	public static final int STREAMAPP_BACK_GUIDE_SURE = id("id", "streamapp_back_guide_sure");
	public static final int STREAMAPP_BACK_GUIDE_CANCEL = id("id", "streamapp_back_guide_cancel");

	private static int id(String type, String name) {
		Context context = PlatformUtil.getApplicationContext();
		// getIdentifier answers 0 for a name the package lacks, so a missing layout or view shows
		// up as id 0.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
