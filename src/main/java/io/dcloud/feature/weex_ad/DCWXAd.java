/*
 * Binds a native ad, cached by a provider module, to a Weex component and can size the component
 * to fit it. The "data" prop is a JSON string with "__id" and "provider". It is used to fetch the
 * ad object and an id map by reflection, and both are handed to the host AdView. When rendering is
 * on and the ad is one of the three SDK types, the component's style height is pushed through the
 * Weex bridge. The "rendering" prop only takes effect if it arrives before "data", because adData
 * reads the flag when it runs.
 */
package io.dcloud.feature.weex_ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ak.torch.core.ad.TorchSemiNativeAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.WXBridgeManager;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import io.dcloud.common.adapter.util.Logger;
import io.dcloud.common.adapter.util.PlatformUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DCWXAd extends WXComponent<AdView> {
    /**
     * Defaults to true, so the height is pushed unless "rendering" is set to false before "data"
     * is applied.
     */
    private boolean mIsRender = true;

    public DCWXAd(WXSDKInstance instance, WXVContainer parent, BasicComponentData data) {
        super(instance, parent, data);
    }

    @Override
    protected AdView initComponentHostView(Context context) {
        return new AdView(context);
    }

    @WXComponentProp(name = "data")
    public void adData(String bindId) {
        Logger.d("DCWXAd", "bindId " + bindId);
        // An empty string or an empty object means no ad is bound, and the view is left untouched.
        if (TextUtils.isEmpty(bindId) || "{}".equals(bindId)) {
            return;
        }
        final AdView self = getHostView();
        // Each lookup parses the JSON on its own; malformed JSON or an unknown provider yields
        // null, and then nothing is bound.
        Object cacheNativeAd = getCacheNativeAd(bindId);
        Map map = findAdpIdMap(bindId);
        if(cacheNativeAd != null){
            // Each ad SDK is optional; check which ones are on the classpath
            boolean isTorchSemiNativeAd = false;
            boolean isTTFeedAd = false;
            boolean isNativeUnifiedADData = false;
            // Class.forName fails with an exception or a linkage error when the SDK is absent, so
            // Throwable is caught and the flag stays false.
            try {
                Class.forName("com.ak.torch.core.ad.TorchSemiNativeAd");
                isTorchSemiNativeAd = true;
            } catch (Throwable err) {
            }
            try {
                Class.forName("com.bytedance.sdk.openadsdk.TTFeedAd");
                isTTFeedAd = true;
            } catch (Throwable err) {
            }
            try {
                Class.forName("com.qq.e.ads.nativ.NativeUnifiedADData");
                isNativeUnifiedADData = true;
            } catch (Throwable err) {
            }

            // The flags come first so that && short-circuits, which keeps instanceof from touching
            // a class that is not on the classpath.
            if(((isTorchSemiNativeAd && cacheNativeAd instanceof TorchSemiNativeAd) || (isTTFeedAd && cacheNativeAd instanceof TTFeedAd) || (isNativeUnifiedADData && cacheNativeAd instanceof NativeUnifiedADData)) && mIsRender){
                self.renderingBind(cacheNativeAd, map,(int)getLayoutWidth(),this);
                // Assumes the component's context is an Activity; any other context throws
                // ClassCastException here.
                Activity activity = (Activity) getContext();
                // Sums top, content and bottom as read from the host view after binding. For
                // example, a "360" ad in show mode 11 gives 0 + dp2px(100) + dp2px(45).
                int styleHeight = (int) (self.mIAdType.getTopHeight(activity, cacheNativeAd) + self.mIAdType.getContentHeight(activity, cacheNativeAd, (int) getLayoutWidth()) + self.mIAdType.getBottomHeight(activity));
                WXBridgeManager.getInstance().setStyleHeight(getInstanceId(),
                        getRef(), styleHeight);
            }else{
                 // Other ad objects, or rendering turned off, are still bound, but no height is
                 // pushed, so layout keeps its own height.
                 self.renderingBind(cacheNativeAd, map,(int)getLayoutWidth(),this);
            }
        }
    }

    @WXComponentProp(name = "rendering")
    public void rendering(boolean rendering) {
        Logger.d("DCWXAd", "rendering " + rendering);
        mIsRender = rendering;
    }

    /**
     * Reads "__id" and "provider", then calls the matching module's static getter by reflection,
     * with a null target and one Integer argument. A missing key or bad JSON is printed and yields
     * null.
     */
    private Object getCacheNativeAd(String bindId) {
        Object nativeAd = null;
        try {
            JSONObject jsonObject = new JSONObject(bindId);
            int id = jsonObject.getInt("__id");
            String provider = jsonObject.getString("provider");

            switch (provider) {
                case "360": {
                    nativeAd = PlatformUtil.invokeMethod("io.dcloud.feature.ad.juhe360.AD360Module", "getTorchSemiNativeAdById", null, new Class[]{Integer.class}, new Object[]{id});
                    break;
                }
                case "csj": {
                    nativeAd = PlatformUtil.invokeMethod("io.dcloud.feature.ad.csj.ADCsjModule", "getTTFeedAdById", null, new Class[]{Integer.class}, new Object[]{id});
                    break;
                }
                case "gdt": {
                    nativeAd = PlatformUtil.invokeMethod("io.dcloud.feature.ad.gdt.ADGdtModule", "getNativeUnifiedADDataById", null, new Class[]{Integer.class}, new Object[]{id});
                    break;
                }
                default:
                    break;

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return nativeAd;
    }

    /**
     * Passes the whole parsed JSON object to the provider module's static getAdpIdMap; an unknown
     * provider or a JSON error returns null.
     */
    private Map findAdpIdMap(String bindId) {
        Map adpIdMap = null;
        try {
            JSONObject jsonObject = new JSONObject(bindId);
            String provider = jsonObject.getString("provider");
            switch (provider) {
                case "360": {
                    adpIdMap = (Map) PlatformUtil.invokeMethod("io.dcloud.feature.ad.juhe360.AD360Module", "getAdpIdMap", null, new Class[]{JSONObject.class}, new Object[]{jsonObject});
                    break;
                }
                case "csj": {
                    adpIdMap = (Map) PlatformUtil.invokeMethod("io.dcloud.feature.ad.csj.ADCsjModule", "getAdpIdMap", null, new Class[]{JSONObject.class}, new Object[]{jsonObject});
                    break;
                }
                case "gdt": {
                    adpIdMap = (Map) PlatformUtil.invokeMethod("io.dcloud.feature.ad.gdt.ADGdtModule", "getAdpIdMap", null, new Class[]{JSONObject.class}, new Object[]{jsonObject});
                    break;
                }
                default:
                    break;

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return adpIdMap;
    }

    /**
     * Only "dislike" installs a listener, and only if the host view already exists. Each callback
     * fires an event shaped as {detail: {value: reason}}.
     */
    @Override
    public void addEvent(String event) {
        super.addEvent(event);
        if (null != event && event.equals("dislike")) {
            AdView self = getHostView();
            if (self != null) {
                self.setOnDislikeListener(new AdView.OnDislikeListener() {
                    @Override
                    public void onDislike(String reason) {
                        Map<String, Object> eventData = new HashMap<String, Object>();
                        Map inMap = new HashMap();
                        inMap.put("value", reason);
                        eventData.put("detail", inMap);
                        fireEvent("dislike", eventData);
                    }
                });
            }
        }
    }

    /**
     * Clears the dislike listener only when that event is removed; other events need no view-side
     * cleanup here.
     */
    @Override
    protected void removeEventFromView(String event) {
        super.removeEventFromView(event);
        AdView self = getHostView();
        if (self != null) {
            if ("dislike".equals(event)) {
                self.setOnDislikeListener(null);
            }
        }
    }

    /**
     * After the base teardown, only an AdTypeGdt held by the host view gets an explicit destroy
     * call.
     */
    @Override
    public void destroy() {
        super.destroy();
        AdView hostView = getHostView();
        if(hostView != null ){
            IAdType iAdType = hostView.mIAdType;
            if(iAdType != null && iAdType instanceof AdTypeGdt){
                ((AdTypeGdt) iAdType).destroy();
            }
        }
    }
}
