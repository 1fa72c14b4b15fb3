/*
 * Computes the pixel height of a 360 native ad card. For a TorchExpressAd it is the rendered
 * view's height. For a TorchSemiNativeAd it is the sum of a top bar, a content area that depends
 * on the show mode, and a 45 dp bottom bar. Any other object, or an express ad with no view, gives
 * 0.
 */
package io.dcloud.feature.ad.juhe360;

import android.content.Context;

import com.ak.torch.core.ad.TorchExpressAd;
import com.ak.torch.core.ad.TorchSemiNativeAd;

import io.dcloud.common.adapter.util.Logger;
import io.dcloud.common.util.DensityUtils;

public class HeightUtil {

    /**
     * 获取中部区域的高度
     */
    public static float getContentHeight(Context context, Object nativeAd, int width) {
        float contentHeight;
        // The cast throws ClassCastException for other types; getTotalHeight only calls this with
        // a TorchSemiNativeAd.
        TorchSemiNativeAd torchSemiNativeAd = (TorchSemiNativeAd) nativeAd;
        int imageWidth = torchSemiNativeAd.getImageWidth();
        int imageHeight = torchSemiNativeAd.getImageHeight();
        switch (torchSemiNativeAd.getShowMode()) {
            case 10: // large
                // Integer arithmetic, truncated before becoming a float; imageWidth must be
                // non-zero. For example, width 720 and an image of 1280x720 give 720*720/1280 =
                // 405.
                contentHeight = width * imageHeight / imageWidth;
                break;
            case 11: // small
                contentHeight = DensityUtils.dp2px(context, 100);
                break;
            case 13: // video
                contentHeight = width * imageHeight / imageWidth;
                break;
            default:
                // Modes other than large, small and video get a fixed 110 dp.
                contentHeight = DensityUtils.dp2px(context, 110);
                break;
        }
        return contentHeight;
    }


    /**
     * 获取顶部栏高度
     */
    public static float getTopHeight(Context context, Object nativeAd) {
        TorchSemiNativeAd torchSemiNativeAd = (TorchSemiNativeAd) nativeAd;
        switch (torchSemiNativeAd.getShowMode()) {
            case 11: // small
                // Small mode has no top bar.
                return 0;
        }

        // Every other mode gets a 23 sp text line plus 20 dp.
        float topHeigh = DensityUtils.sp2px(context, 23) + DensityUtils.dp2px(context, 20);
        return topHeigh;
    }

    /**
     * 获取底部栏高度
     */
    public static float getBottomHeight(Context context) {
        return DensityUtils.dp2px(context, 45);
    }


    public static float getTotalHeight(Context context, Object nativeAd, int width) {
        if (nativeAd instanceof TorchExpressAd) {
            TorchExpressAd torchExpressAd = (TorchExpressAd) nativeAd;
            if (torchExpressAd.getAdView() != null) {
                Logger.d("ADTpModule", "getTotalHeight1 " + torchExpressAd.getAdView().getHeight());
                // A view that has not been laid out yet reports height 0.
                return torchExpressAd.getAdView().getHeight();
            }

        } else if (nativeAd instanceof TorchSemiNativeAd) {
            float topHeigh = HeightUtil.getTopHeight(context, nativeAd);
            float contentHeight = HeightUtil.getContentHeight(context, nativeAd, width);
            float bottomHeight = HeightUtil.getBottomHeight(context);
            // At 2 px per dp and sp, large mode with width 720 and a 1280x720 image gives 86 + 90
            // + 405 = 581.
            return topHeigh + bottomHeight + contentHeight;
        }
        return 0;
    }

}
