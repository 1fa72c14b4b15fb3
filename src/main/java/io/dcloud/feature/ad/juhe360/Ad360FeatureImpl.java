/*
 * Dispatches ad lifecycle actions by name to a shared Ad360Handler, the generic ad feature and the
 * splash views. doForAdFeature is static and creates the handler lazily when no instance has done
 * so. Each action casts pData to the shape it expects: a Context for onAppCreate, and an Object
 * array for pull, save, onWillCloseSplash and onCreateAdSplash. Only onCreateAdSplash can return
 * something other than null.
 */
package io.dcloud.feature.ad.juhe360;

import android.app.Activity;
import android.content.Context;

import com.ak.torch.core.ad.TorchSemiNativeAd;

import io.dcloud.common.DHInterface.ICallBack;
import io.dcloud.common.adapter.util.Logger;
import io.dcloud.feature.ad.AdSplashUtil;
import io.dcloud.feature.ad.dcloud.ADHandler;
import io.dcloud.feature.ad.dcloud.AdFeatureImpl;
import io.dcloud.feature.ad.dcloud.SplashADView;

import java.util.HashMap;
import java.util.List;

public class Ad360FeatureImpl {
    public static Ad360FeatureImpl mImpl;


    /**
     * Creates the instance on the first call. Constructing it also replaces the static handler.
     */
    public static Ad360FeatureImpl getImpl() {
        if (mImpl == null) {
            mImpl = new Ad360FeatureImpl();
        }
        return mImpl;
    }


    private List<TorchSemiNativeAd> mAdList;
    /**
     * Static so that the static doForAdFeature can reach it. Each new instance overwrites it.
     */
    private static Ad360Handler mAdHandler;

    public Ad360FeatureImpl() {
        mAdHandler = new Ad360Handler();
    }

    public static Object doForAdFeature(String action, Object pData) {
        if (mAdHandler == null) {
            mAdHandler = new Ad360Handler();
        }
        if ("onAppCreate".equals(action)) {

            Context context = (Context) pData;
            mAdHandler.onCreate(context);
            Logger.d("doForFeature", "Ad360FeatureImpl onAppCreate");
        } else if ("pull".equals(action)) {//拉取开屏广告信息
            Object[] params = (Object[]) pData;
            Context context = (Context) params[0];
            Logger.d("doForFeature", "Ad360FeatureImpl pull");
            // Forwards the same pData to AdFeatureImpl under "pull_360" before asking the handler
            // for a native splash ad. params[0] must be a Context.
            AdFeatureImpl.doForFeature("pull_360", pData);
            mAdHandler.getNativeSplashAd(context);
        } else if ("save".equals(action)) {

            Object[] params = (Object[]) pData;
            Context context = (Context) params[0];
            String appid = (String) params[1];
            // The save action expects the array [Context, appid String, HashMap].
            HashMap infoMap = (HashMap) params[2];
            Logger.d("doForFeature", "Ad360FeatureImpl save");
            AdSplashUtil.saveOperate(context, appid, infoMap);
        } else if ("onWillCloseSplash".equals(action)) {

            Object[] params = (Object[]) pData;
            Logger.d("doForFeature", "Ad360FeatureImpl onWillCloseSplash");
            // params[2] holds the splash view. An Ad360SplashView is notified directly and a
            // SplashADView through its mSplashUnd field, while any other value is ignored.
            if (params[2] instanceof Ad360SplashView) {
                ((Ad360SplashView) params[2]).onWillCloseSplash();
            } else if (params[2] instanceof SplashADView) {
                ((SplashADView) params[2]).mSplashUnd.onWillCloseSplash();

            }
        } else if ("onCreateAdSplash".equals(action)) {

            Object[] params = (Object[]) pData;
            Activity activity = (Activity) params[0];
            ICallBack cb = (ICallBack) params[1];
            String curId = (String) params[2];
            Logger.d("doForFeature", "Ad360FeatureImpl onCreateAdSplash");
            // A SplashADView is returned only when splash ads are enabled, all ad data is ready
            // and the best entry has image data. Otherwise control falls through to null.
            if (ADHandler.SplashAdIsEnable(activity)) {
                ADHandler.AdData adData = ADHandler.getBestAdData(activity, curId);
                if (ADHandler.allReady(activity) && adData.mImgData != null) {
                    return new SplashADView(activity, cb, adData);//返回原生开屏
                }
            }
        } else if ("onBack".equals(action)) {

            Logger.d("doForFeature", "Ad360FeatureImpl onBack");
            mAdHandler.onBack();
        }

        return null;
    }
}
