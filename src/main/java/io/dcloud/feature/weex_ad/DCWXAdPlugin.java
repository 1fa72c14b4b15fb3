/*
 * Registers DCWXAd as the Weex component "u-ad" and under "ad" for debugging. A registration error
 * is printed, not rethrown.
 */
package io.dcloud.feature.weex_ad;

import android.content.Context;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;

import io.dcloud.feature.weex.WeexInstanceMgr;

public class DCWXAdPlugin {
    public static void initPlugin(Context context) {
        try {
            WXSDKEngine.registerComponent("u-ad", DCWXAd.class);
            WeexInstanceMgr.addWeexPluginNameForDebug("ad", DCWXAd.class);
        } catch (WXException e) {
            e.printStackTrace();
        }
    }
}
