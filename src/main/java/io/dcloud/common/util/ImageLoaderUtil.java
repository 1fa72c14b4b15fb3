package io.dcloud.common.util;

import android.content.Context;

import com.nostra13.dcloudimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Sets up the image loader the runtime shows app icons and splashes with.
 */
public class ImageLoaderUtil {

	public static void initImageLoader(Context context) {
		// The loader takes only one configuration; this check makes repeated calls harmless.
		if (!ImageLoader.getInstance().isInited()) {
			// The application context, so the loader, which lives as long as the process, holds no
			// activity.
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
	}

	/** The same loader: one configuration serves both. */
	public static void initImageLoaderL(Context context) {
		initImageLoader(context);
	}
}
