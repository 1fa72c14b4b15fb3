/*
 * Computes pixel heights for a TorchSemiNativeAd card from its show mode. Every method casts its
 * argument, so passing any other ad type throws ClassCastException.
 */
package io.dcloud.feature.weex_ad;

import android.content.Context;

import com.ak.torch.core.ad.TorchSemiNativeAd;

import io.dcloud.common.util.DensityUtils;

public class Height360Util {

    public static float getContentHeight(Context context, Object nativeAd, int w) {
        TorchSemiNativeAd torchSemiNativeAd = (TorchSemiNativeAd) nativeAd;
        int width = torchSemiNativeAd.getImageWidth();
        int height = torchSemiNativeAd.getImageHeight();
        float result = 0f;
        switch (torchSemiNativeAd.getShowMode()) {
            case 10:
            case 13:
                // Integer arithmetic, so the scaled height is truncated before it becomes a float.
                // For example, w=360 with a 640x320 image gives 360*320/640 = 180.
                result = w * height / width;
                break;
            case 11:
                result = DensityUtils.dp2px(context, 100);
                break;
            default:
                result = DensityUtils.dp2px(context, 110);
                break;
        }
        return result;
    }

    public static float getTopHeight(Context context, Object nativeAd) {
        TorchSemiNativeAd torchSemiNativeAd = (TorchSemiNativeAd) nativeAd;
        float result = 0f;
        // Show mode 11 has no top area; every other mode gets 23sp plus 20dp.
        if (torchSemiNativeAd.getShowMode() != 11) {
            result = DensityUtils.sp2px(context, 23) + DensityUtils.dp2px(context, 20);
        }
        return result;
    }

    public static float getBottomHeight(Context context) {
        return DensityUtils.dp2px(context, 45);
    }
}
