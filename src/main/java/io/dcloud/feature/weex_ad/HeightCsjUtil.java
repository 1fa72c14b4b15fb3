/*
 * Computes pixel heights for a TTFeedAd card from its image mode, scaling content by the first
 * image's aspect ratio. Fixed modes use constant heights: 4 is 110dp and 2 is 100dp.
 * getTotalHeight always returns 0, since DCWXAd adds top, content and bottom itself. Passing a
 * non-TTFeedAd object throws ClassCastException.
 */
package io.dcloud.feature.weex_ad;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;

import io.dcloud.common.util.DensityUtils;

import java.util.List;

public class HeightCsjUtil {

    public static float getContentHeight(Context context, Object nativeAd, int w) {
        TTFeedAd ad = (TTFeedAd) nativeAd;
        float result = 0f;
        int imageMode = ad.getImageMode();
        switch (imageMode) {
            case 4:
                result = DensityUtils.dp2px(context, 110f);
                break;
            case 2:
                result = DensityUtils.dp2px(context, 100f);
                break;
            default:
                List<TTImage> imageList = ad.getImageList();
                int width = 0;
                int height = 0;
                // Only the first image is used, and only if it reports itself valid; otherwise
                // width stays 0.
                if (imageList != null && !ad.getImageList().isEmpty()) {
                    TTImage image = ad.getImageList().get(0);
                    if (image != null && image.isValid()) {
                        width = image.getWidth();
                        height = image.getHeight();
                    }
                }
                // Integer division; if no valid image was found, width is 0 and the height is 0.
                result = width == 0 ? 0 : w * height / width;
                break;
        }
        return result;
    }

    /**
     * Always 0. The three part heights are summed by the caller instead.
     */
    public static float getTotalHeight(Context context, Object nativeAd, int w) {
        return 0;
    }

    public static float getTopHeight(Context context, Object nativeAd) {
        TTFeedAd ad = (TTFeedAd) nativeAd;
        float result = 0f;
        // Image mode 2 has no top area, matching its fixed 100dp content; other modes get 23sp
        // plus 20dp.
        if (ad.getImageMode() != 2) {
            result = DensityUtils.sp2px(context, 23) + DensityUtils.dp2px(context, 20);
        }
        return result;
    }

    public static float getBottomHeight(Context context) {
        return DensityUtils.dp2px(context, 45);
    }
}
