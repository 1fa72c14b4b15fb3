/*
 * Computes pixel heights for a NativeUnifiedADData card from its ad pattern type. Pattern 4 gets
 * 100dp and pattern 3 gets 110dp. Any other pattern is scaled to width w by the picture's aspect
 * ratio.
 */
package io.dcloud.feature.weex_ad;

import android.content.Context;

import com.qq.e.ads.nativ.NativeUnifiedADData;

import io.dcloud.common.util.DensityUtils;

public class HeightGdtUtil {

    public static float getContentHeight(Context context, Object nativeAd, int w) {
        NativeUnifiedADData ad = (NativeUnifiedADData) nativeAd;
        int width = ad.getPictureWidth();
        int height = ad.getPictureHeight();
        int adPatternType = ad.getAdPatternType();
        float result;
        switch (adPatternType) {
            case 4:
                result = DensityUtils.dp2px(context, 100f);
                break;
            case 3:
                result = DensityUtils.dp2px(context, 110f);
                break;
            default:
                // Integer math truncates. For example, w=300 with a 1280x720 picture gives
                // 300*720/1280 = 168.
                result = w * height / width;
                break;
        }
        return result;
    }

    public static float getTopHeight(Context context, Object nativeAd) {
        NativeUnifiedADData ad = (NativeUnifiedADData) nativeAd;
        float result = 0f;
        // Pattern 4 has no top area; every other pattern gets 23sp plus 20dp.
        if (ad.getAdPatternType() != 4) {
            result = DensityUtils.sp2px(context, 23) + DensityUtils.dp2px(context, 20);
        }
        return result;
    }

    public static float getBottomHeight(Context context) {
        return DensityUtils.dp2px(context, 45);
    }
}
