/*
 * Converts sizes between dp, sp and pixels with the context's display metrics, rounding to the
 * nearest whole pixel.
 */
package io.dcloud.common.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Converts between dp, sp and screen pixels.
 */
public class DensityUtils {

	public static int dp2px(Context context, float dp) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
	}

	public static int sp2px(Context context, float sp) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()));
	}

	/**
	 * Divides by density only, so at density 2.0 a px of 75 gives 37.5, rounded to 38.
	 */
	public static int px2dp(Context context, float px) {
		return Math.round(px / context.getResources().getDisplayMetrics().density);
	}
}
