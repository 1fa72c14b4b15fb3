/*
 * Hosts one ad in a LinearLayout and passes each ad object to a renderer chosen by the object's
 * runtime type, reusing the current renderer when its family matches. renderingBind first probes
 * by reflection which of the three ad libraries are present, and each instanceof check is guarded
 * by its flag. Padding is forced to zero, and AdTypeGdt calls the dislike listener stored here
 * when its express ad is closed.
 */
package io.dcloud.feature.weex_ad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ak.torch.core.ad.TorchExpressAd;
import com.ak.torch.core.ad.TorchSemiNativeAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.taobao.weex.ui.component.WXComponent;

import java.util.Map;

public class AdView extends LinearLayout {
    private Context mContext;
    public IAdType mIAdType;

    public AdView(Context context) {
        super(context);
        init(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public AdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Ignores the values passed in, so the view always has zero padding.
     */
    @Override
    public final void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(0, 0, 0, 0);
    }


    private void init(Context context, AttributeSet attrs) {
        mContext = context;
    }

    /**
     * Class.forName is tried for each library, and any Throwable leaves that library's flag false.
     * Families are checked in a fixed order and the first match wins. An ad that matches none is
     * ignored, leaving the current renderer and views untouched.
     */
    public void renderingBind(Object ad, Map map, int adWidth, WXComponent component) {
        boolean csj = false;
        try {
            Class.forName("com.bytedance.sdk.openadsdk.TTFeedAd");
            csj = true;
        } catch (Throwable e) {
        }
        boolean torch = false;
        try {
            Class.forName("com.ak.torch.core.ad.TorchSemiNativeAd");
            torch = true;
        } catch (Throwable e) {
        }
        boolean gdt = false;
        try {
            Class.forName("com.qq.e.ads.nativ.NativeUnifiedADData");
            gdt = true;
        } catch (Throwable e) {
        }

        if (csj && (ad instanceof TTFeedAd || ad instanceof TTNativeExpressAd)) {
            AdTypeCsj adType;
            // A new renderer is created when there is none or the current one belongs to another
            // family. A GDT renderer is destroyed first so its broadcast receiver is unregistered.
            if (mIAdType == null || (mIAdType instanceof AdTypeGdt || mIAdType instanceof AdType360)) {
                if (mIAdType instanceof AdTypeGdt) {
                    ((AdTypeGdt) mIAdType).destroy();
                }
                adType = new AdTypeCsj();
            } else {
                adType = (AdTypeCsj) mIAdType;
            }
            mIAdType = adType.renderingBind(mContext, this, ad, map, adWidth, component);
        } else if (torch && (ad instanceof TorchSemiNativeAd || ad instanceof TorchExpressAd)) {
            AdType360 adType;
            if (mIAdType == null || (mIAdType instanceof AdTypeGdt || mIAdType instanceof AdTypeCsj)) {
                if (mIAdType instanceof AdTypeGdt) {
                    ((AdTypeGdt) mIAdType).destroy();
                }
                adType = new AdType360();
            } else {
                adType = (AdType360) mIAdType;
            }
            mIAdType = adType.renderingBind(mContext, this, ad, map, adWidth, component);
        } else if (gdt && (ad instanceof NativeUnifiedADData || ad instanceof NativeExpressADView)) {
            AdTypeGdt adType;
            // The previous renderer is not destroyed here. A GDT renderer that is reused drops its
            // old receiver inside its own renderingBind.
            if (mIAdType == null || (mIAdType instanceof AdTypeCsj || mIAdType instanceof AdType360)) {
                adType = new AdTypeGdt();
            } else {
                adType = (AdTypeGdt) mIAdType;
            }
            mIAdType = adType.renderingBind(mContext, this, ad, map, adWidth, component);
        }
    }

    /**
     * Read by AdTypeGdt when an express ad is closed; while this is null, closing only collapses
     * the component height.
     */
    protected OnDislikeListener mOnDislikeListener;

    interface OnDislikeListener {
        void onDislike(String reason);
    }

    public void setOnDislikeListener(OnDislikeListener callback) {
        mOnDislikeListener = callback;
    }
}
