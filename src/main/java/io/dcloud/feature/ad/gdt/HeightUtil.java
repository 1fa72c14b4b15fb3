/*
 * Computes the pixel height a native ad item will take, for two SDK ad kinds. Express views use a
 * template height stored earlier through putViewHeightMap. Unified ad data is measured as a top
 * band, a content area and a fixed 45dp bottom band. Any other object gives 0.
 */
package io.dcloud.feature.ad.gdt;

import android.content.Context;
import android.view.View;

import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeUnifiedADData;

import io.dcloud.common.adapter.util.Logger;
import io.dcloud.common.util.DensityUtils;

import java.util.HashMap;
import java.util.Map;

public class HeightUtil {
	/**
	 * Keyed by View.hashCode, so views with equal hashes share one entry; entries stay until
	 * removeViewHeight is called.
	 */
	private static Map<Integer, Float> viewHeightMap = new HashMap<Integer, Float>();

	public static void putViewHeightMap(View view, float viewHeight) {
		HeightUtil.viewHeightMap.put(view.hashCode(), viewHeight);
	}

	public static void removeViewHeight(View view) {
		HeightUtil.viewHeightMap.remove(view.hashCode());
	}

	public static float getContentHeight(Context context, Object object, int imgWidth) {
		NativeUnifiedADData nativeAD = (NativeUnifiedADData) object;

		int picWidth = nativeAD.getPictureWidth();
		int picHeight = nativeAD.getPictureHeight();
		switch (nativeAD.getAdPatternType()) {
			case 3:
				return DensityUtils.dp2px(context, 110);
			case 4:
				return DensityUtils.dp2px(context, 100);
			default:
				// Scales the picture to imgWidth keeping its aspect ratio, in integer arithmetic:
				// imgWidth 300 and a 640x360 picture give 300*360/640 = 168. A picture width of 0
				// throws ArithmeticException.
				return imgWidth * picHeight / picWidth;
		}
	}

	public static float getTopHeight(Context context, Object object) {
		NativeUnifiedADData nativeAD = (NativeUnifiedADData) object;

		if (nativeAD.getAdPatternType() != 4) {
			// Every pattern type except 4 gets a band of 23sp plus 20dp; type 4 gets none.
			return DensityUtils.sp2px(context, 23) + DensityUtils.dp2px(context, 20);
		}
		return 0;
	}

	public static float getBottomHeight(Context context) {
		return DensityUtils.dp2px(context, 45);
	}

	public static float getTotalHeight(Context context, Object object, int imgWidth) {
		if (object instanceof NativeExpressADView) {

			NativeExpressADView nativeExpressADView = (NativeExpressADView) object;
			// Needs an earlier putViewHeightMap for this view, because with no entry the null
			// Float fails to unbox. The stored value is in dp and is converted below.
			float templateHeight = HeightUtil.viewHeightMap.get(nativeExpressADView.hashCode());

			Logger.d("ADTpModule", "getTotalHeight1 " + nativeExpressADView.getHeight());
			Logger.d("ADTpModule", "getTotalHeight2 " + templateHeight);
			return DensityUtils.dp2px(context, templateHeight);
		} else if (object instanceof NativeUnifiedADData) {
			float topHeight = getTopHeight(context, object);
			float contentHeight = getContentHeight(context, object, imgWidth);
			float bottomHeight = getBottomHeight(context);

			return topHeight + bottomHeight + contentHeight;

		}
		return 0;
	}
}
