// Stands in for the image loader fork's scale types: the names of Universal Image Loader's ImageScaleType.
package com.nostra13.dcloudimageloader.core.assist;

public enum ImageScaleType {
	/**
	 * Only NONE here; Universal Image Loader's ImageScaleType has five more.
	 */
	NONE
}
