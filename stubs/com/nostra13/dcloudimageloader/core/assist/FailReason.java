// Stands in for the image loader fork's FailReason: Universal Image Loader's reason, handed on.
package com.nostra13.dcloudimageloader.core.assist;

public class FailReason extends com.nostra13.universalimageloader.core.assist.FailReason {
	public FailReason(com.nostra13.universalimageloader.core.assist.FailReason reason) {
		super(reason.getType(), reason.getCause());
	}
}
