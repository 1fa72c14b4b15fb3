/*
 * Computes the pixel height of a feed ad item so a list can size it before layout. Express ads use
 * a height stored earlier for their view through putViewHeightMap. Other feed ads add a top text
 * area, a media area scaled from the first image and a fixed ad-mark strip.
 */
package io.dcloud.feature.ad.csj;

import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import io.dcloud.common.util.DensityUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Feed广告布局高度计算类
 */

public class HeightUtil {
	/**
	 * Keyed by the view's hashCode; stored heights are in dp, since getTotalHeight converts them
	 * to pixels.
	 */
	private static Map<Integer, Float> viewHeightMap = new HashMap<>();

	public static void putViewHeightMap(View view, float height) {
		viewHeightMap.put(view.hashCode(), height);
	}

	public static void removeViewHeight(View view) {
		viewHeightMap.remove(view.hashCode());
	}

	/**
	 * 主内容部分高度（media + 角标/下载按钮）
	 */
	public static float getContentHeight(Context context, Object object, int width) {
		TTFeedAd feedAd = (TTFeedAd) object;
		float height = 0;
		int imageMode = feedAd.getImageMode();
		switch (imageMode) {
			// Modes 2 and 4 use fixed heights of 100 and 110 dp; every other mode scales the first
			// image.
			case 2:
				height = DensityUtils.dp2px(context, 100);
				break;
			case 4:
				height = DensityUtils.dp2px(context, 110);
				break;
			default:
				//获取图片列表
				List<TTImage> imageList = feedAd.getImageList();
				int imgHeight = 0;
				int imgWidth = 0;
				//第一张图片存在
				if (imageList != null && !feedAd.getImageList().isEmpty()) {
					//取第一张图片
					TTImage image = feedAd.getImageList().get(0);
					if (image != null && image.isValid()) {
						imgWidth = image.getWidth();
						imgHeight = image.getHeight();
					}
				}
				//根据图片实际宽高计算显示的高度 (0 without a valid image)
				height = imgWidth == 0 ? 0 : width * imgHeight / imgWidth;
		}
		return height;
	}

	/**
	 * 文字部分高度，图片模式为 2 时没有文字部分
	 */
	public static float getTopHeight(Context context, Object object) {
		TTFeedAd feedAd = (TTFeedAd) object;
		int imageMode = feedAd.getImageMode();
		float topHeight = 0;
		if (imageMode != 2) {
			// 20 dp plus 23 sp, converted separately so the text part follows the font scale.
			topHeight = DensityUtils.dp2px(context, 20) + DensityUtils.sp2px(context, 23);
		}
		return topHeight;
	}

	/**
	 * 广告标识高度，一般在图片右下角
	 */
	public static float getBottomHeight(Context context) {
		float adHeight = 20;
		// 20 * 2 + 5 gives 45 dp.
		return DensityUtils.dp2px(context, adHeight * 2 + 5);
	}

	/**
	 * 获取当前广告条目的高度
	 */
	public static float getTotalHeight(Context context, Object adData, int width) {
		if (adData instanceof TTNativeExpressAd) {
			TTNativeExpressAd ad = (TTNativeExpressAd) adData;
			// Uses the dp height that putViewHeightMap stored for this ad's view.
			return DensityUtils.dp2px(context, viewHeightMap.get(ad.getExpressAdView().hashCode()));
		} else if (adData instanceof TTFeedAd) {
			float topPx = getTopHeight(context, adData);
			float contentPx = getContentHeight(context, adData, width);
			float bottomPx = getBottomHeight(context);
			return topPx + bottomPx + contentPx;
		} else {
			// Any other object takes no space.
			return 0;
		}
	}

}
