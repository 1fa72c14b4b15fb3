// Stands in for the runtime's image loader fork: hands on to Universal Image Loader 1.9.5.
package com.nostra13.dcloudimageloader.core;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.dcloudimageloader.core.assist.FailReason;
import com.nostra13.dcloudimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.dcloud.common.adapter.util.PlatformUtil;

public class ImageLoader extends com.nostra13.universalimageloader.core.ImageLoader {
	private static final ImageLoader sInstance = new ImageLoader();

	public static ImageLoader getInstance() {
		return sInstance;
	}

	@Override
	public DiskCache getDiscCache() {
		// Unlike Universal Image Loader, which throws IllegalStateException when used before init,
		// this stub first inits a default configuration.
		if (!isInited()) {
			init(ImageLoaderConfiguration.createDefault(PlatformUtil.getApplicationContext()));
		}
		return super.getDiscCache();
	}

	public void loadImage(String uri, final ImageLoadingListener listener) {
		if (!isInited()) {
			init(ImageLoaderConfiguration.createDefault(PlatformUtil.getApplicationContext()));
		}
		loadImage(uri, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
			public void onLoadingStarted(String imageUri, View view) {
				listener.onLoadingStarted(imageUri, view);
			}

			public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason reason) {
				listener.onLoadingFailed(imageUri, view, new FailReason(reason));
			}

			public void onLoadingComplete(String imageUri, View view, Bitmap image) {
				listener.onLoadingComplete(imageUri, view, image);
			}

			public void onLoadingCancelled(String imageUri, View view) {
				listener.onLoadingCancelled(imageUri, view);
			}
		});
	}
}
