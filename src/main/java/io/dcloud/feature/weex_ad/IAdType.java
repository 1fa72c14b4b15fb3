/*
 * Per-ad-type sizing; DCWXAd sums top, content and bottom into the component's style height.
 */
package io.dcloud.feature.weex_ad;

import android.content.Context;

public interface IAdType {
    float getContentHeight(Context context, Object nativeAd, int w);
    float getTopHeight(Context context, Object nativeAd);
    float getBottomHeight(Context context);
    float getTotalHeight(Context context, Object nativeAd, int w);
}
