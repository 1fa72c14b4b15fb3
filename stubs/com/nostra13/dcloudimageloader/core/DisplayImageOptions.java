// Stands in for the image loader fork's display options: Universal Image Loader's options, handed on.
package com.nostra13.dcloudimageloader.core;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.nostra13.dcloudimageloader.core.assist.ImageScaleType;

public class DisplayImageOptions {
	public final com.nostra13.universalimageloader.core.DisplayImageOptions options;

	DisplayImageOptions(com.nostra13.universalimageloader.core.DisplayImageOptions options) {
		this.options = options;
	}

	public static class Builder {
		private final com.nostra13.universalimageloader.core.DisplayImageOptions.Builder mBuilder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();

		public Builder cacheOnDisc(boolean cache) {
			mBuilder.cacheOnDisk(cache);
			return this;
		}

		public Builder cacheInMemory(boolean cache) {
			mBuilder.cacheInMemory(cache);
			return this;
		}

		public Builder imageScaleType(ImageScaleType type) {
			mBuilder.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.valueOf(type.name()));
			return this;
		}

		public Builder bitmapConfig(Bitmap.Config config) {
			mBuilder.bitmapConfig(config);
			return this;
		}

		public Builder showImageOnLoading(Drawable drawable) {
			mBuilder.showImageOnLoading(drawable);
			return this;
		}

		public DisplayImageOptions build() {
			return new DisplayImageOptions(mBuilder.build());
		}
	}
}
