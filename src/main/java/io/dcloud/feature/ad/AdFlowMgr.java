/*
 * Bridges JavaScript ad calls from a webview to native ad provider modules. The modules are
 * created by reflection in the constructor and stored by provider key. execute dispatches on the
 * action name. "getAds" sends one feed request to each listed provider at once. "createAdView" and
 * "bind" create and fill AdFlowView instances kept in the inherited mNativeViews map. The
 * rewarded-video actions share per-uuid state: "RewardedVideoAd" records it, "load" tries
 * providers one after another on a background thread, and "show" and "destroy" act on whichever
 * module loaded. Rewarded events reach JavaScript as {evt,args} objects built by
 * rewardCallbackMsg, and any other action falls through to NativeBitmapMgr.
 */
package io.dcloud.feature.ad;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import io.dcloud.common.DHInterface.AbsMgr;
import io.dcloud.common.DHInterface.IMgr;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.adapter.util.Logger;
import io.dcloud.common.adapter.util.PermissionUtil;
import io.dcloud.common.util.JSUtil;
import io.dcloud.common.util.TestUtil;
import io.dcloud.common.util.ThreadPool;
import io.dcloud.feature.ad.dcloud.ADHandler;
import io.dcloud.feature.ad.dcloud.IADReceiver;
import io.dcloud.feature.nativeObj.NativeBitmapMgr;
import io.dcloud.feature.nativeObj.NativeView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Native view actions this class does not handle, and the mNativeViews registry, come from
 * NativeBitmapMgr.
 */
public class AdFlowMgr extends NativeBitmapMgr {
    /**
     * Maps a provider key, as it appears in a "_psp_" list, to its module instance. It is filled
     * only in the constructor, so a provider whose class failed to load is simply absent from
     * every later lookup.
     */
    private Map<String, IADBaseModule> providerList = new HashMap<>();
    /**
     * This map and the next two are keyed by the JavaScript-side uuid. "RewardedVideoAd" writes
     * them, and "load" and "show" read them. Nothing in this class removes entries, so a reused
     * uuid keeps its latest values.
     */
    private Map<String, String> uuniDcloudAdIdMap = new HashMap<>();
    private Map<String, String> uuniCallbackIdMap = new HashMap<>();
    private Map<String, JSONObject> uuniurlCallbackMap = new HashMap<>();
    /**
     * Synchronized because the loader thread's load() callback writes it, while "show", "destroy"
     * and "getProvider" read it on the JavaScript call path.
     */
    private Map<String, IADBaseModule> loadUuniRewardMap = Collections.synchronizedMap(new HashMap<>());
    /**
     * Error codes already sent through TestUtil.PointTime.pre. rewardCallbackMsg may run on loader
     * threads, hence the synchronized list.
     */
    private List<Integer> codes = Collections.synchronizedList(new ArrayList<>());

    public AdFlowMgr(AbsMgr parent, String name) {
        super();
        // The FeatureMgr event with argument 4 and this feature's name is cast to a map from
        // provider key to fully qualified module class name.
        Map<String, String> providerClasses =(Map<String, String>) parent.processEvent(IMgr.MgrType.FeatureMgr, 4, name);
        for(Map.Entry<String, String> entry:providerClasses.entrySet()){
            try {
                // Each class needs a public no-argument constructor and must implement
                // IADBaseModule. A missing class, a failed construction or a failed cast is caught
                // below and that provider is skipped without any message.
                Class<?> objClass = Class.forName(entry.getValue());
                providerList.put(entry.getKey(),(IADBaseModule) objClass.newInstance());
            } catch (Exception ex) {
            }
        }


    }

    @Override
    public String execute(IWebview pWebViewImpl, String pActionName, String[] pJsArgs) {
        // Cases that return early have already answered through a callback or return a value
        // directly. Cases that break end with a null return.
        switch (pActionName) {
            case "getAds":
                // pJsArgs[0] is the callback id and pJsArgs[1] the JSON parameters. count stays 3
                // when the parameters omit "count".
                int count = 3;
                String userWidth = null;
                String adpidStr = null;
                try {
                    JSONObject param = new JSONObject(pJsArgs[1]);
                    adpidStr = param.getString("adpid");
                    if (param.has("count")) {
                        count = param.getInt("count");
                    }
                    // optString yields "" when "width" is absent, so modules receive an empty
                    // string rather than null.
                    userWidth = param.optString("width");
                } catch (JSONException e) {
                    count = 10;
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(adpidStr)) {
                    JSUtil.execCallback(pWebViewImpl, pJsArgs[0], "{'code':-5000,'message':'adpid is empty'}", JSUtil.ERROR, true, false);
                    return null;
                }
                // Looks up the configuration JSON for this adpid. A string that does not parse as
                // JSON ends the request with -5001.
                String adjsId = AdSplashUtil.getAdpId(pWebViewImpl.obtainApp(), adpidStr);
                JSONObject adidJson = null;
                try {
                    adidJson = new JSONObject(adjsId);
                } catch (Exception e) {
                    JSUtil.execCallback(pWebViewImpl, pJsArgs[0], "{'code':-5001,'message':'adpid无效'}", JSUtil.ERROR, true, false);
                    return null;
                }
                String psp = null;
                // "_psp_" holds comma-separated provider keys in priority order. The other keys of
                // adidJson map each provider key to that provider's own slot id.
                if (adidJson.has("_psp_")) {
                    psp = adidJson.optString("_psp_");
                }
                if (TextUtils.isEmpty(psp)) {
                    JSUtil.execCallback(pWebViewImpl, pJsArgs[0], "{'code':-5002,'message':'no available ad'}", JSUtil.ERROR, true, false);
                    return null;
                }
                // List.remove(Object) drops only the first match. For example, "csj,,gdt,dcloud"
                // splits to [csj, "", gdt, dcloud] and ends as [csj, gdt].
                List orderList = new ArrayList(Arrays.asList(psp.split(",")));
                orderList.remove("");
                orderList.remove("dcloud");
                String type = "custom";
                boolean canUse = false;
                // At least one listed key must have a loaded module; otherwise the request ends
                // with -5003.
                for (int i = 0; i < orderList.size(); i++) {
                    if (providerList.size() > 0 && providerList.get(orderList.get(i)) != null) {
                        canUse = true;
                        break;
                    }
                }
                if (!canUse) {
                    Logger.d("phoneState-1", "未集成相应广告模块" + orderList.toString());
                    JSUtil.execCallback(pWebViewImpl, pJsArgs[0], "{'code':-5003,'message':'未集成相应广告模块'}", JSUtil.ERROR, true, false);
                    return null;
                }
                Logger.d("phoneState0", orderList.toString());
                // Reordering applies only when all of these hold: the ROM is EMUI, the API level
                // is at least O, there are two or more listed providers, "csj" is first, and two
                // or more modules are loaded. In that case a denied READ_PHONE_STATE permission
                // shuffles the order.
                if (PermissionUtil.isEMUIRom(pWebViewImpl.getActivity())
                        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && orderList.size() > 1
                        && "csj".equals(orderList.get(0)) && providerList.size() > 1) {
                    int permissionResult = PermissionUtil.checkSelfPermission(pWebViewImpl.getActivity(), Manifest.permission.READ_PHONE_STATE, pWebViewImpl.obtainApp().obtainAppName());
                    Logger.d("phoneState1", permissionResult + " = " + orderList.toString());
                    if (permissionResult == PackageManager.PERMISSION_DENIED) {
                        Collections.shuffle(orderList);
                        // csj仍排在首位时只请求一条
                        if ("csj".equals(orderList.get(0))) {
                            // If the shuffle leaves "csj" first, that request and every other
                            // provider's request here ask for a single ad.
                            count = 1;
                        }
                        Logger.d("phoneState2", permissionResult + " = " + orderList.toString());
                    }
                }

                if (orderList.isEmpty()) {
                    JSUtil.execCallback(pWebViewImpl, pJsArgs[0], "{'code':-5004,'message':'no available ad'}", JSUtil.ERROR, true, false);
                    return null;
                }
                if (providerList.size() == 0) {
                    JSUtil.execCallback(pWebViewImpl, pJsArgs[0], "{'code':-5005,'message':'no provider'}", JSUtil.ERROR, true, false);
                    return null;
                }
                // "_type_" is accepted only as "template" or "custom". A missing or other value
                // becomes "template", so the "custom" default above never reaches a module.
                String configType = adidJson.optString("_type_");
                if (TextUtils.isEmpty(configType)) {
                    type = "template";
                } else {
                    if (configType.equals("template") || configType.equals("custom")) {
                        type = configType;
                    } else {
                        type = "template";
                    }
                }
                Activity activity = pWebViewImpl.getActivity();
                // Every listed provider that has both a module and a non-empty slot id is asked at
                // once, all with the same callback id. The success handler below decides which
                // answers are passed on.
                for (int i = 0; i < orderList.size(); i++) {
                    IADBaseModule module = providerList.get(orderList.get(i));
                    String adjsIdValue = adidJson.optString((String) orderList.get(i));
                    if (module != null) {
                        if (!TextUtils.isEmpty(adjsIdValue)) {
                            module.getADs(pWebViewImpl.obtainApp(), activity, adjsIdValue, adpidStr, count, type, userWidth, new IADBaseModule.ADsRequestResultListener() {
                                @Override
                                public void success(JSONArray jsonArray, String platform) {
                                    Logger.d("finalOrderList", platform);
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            //当前平台之前是否排有csj
                                            boolean csjBefore = false;
                                            // indexOf(platform) is the responding provider's
                                            // position in the possibly shuffled order.
                                            for (int i = 0; i < orderList.indexOf(platform); i++) {
                                                if ("csj".equals(orderList.get(i))) {
                                                    csjBefore = true;
                                                    break;
                                                }
                                            }
                                            // The wait is 2500 ms if "csj" sits earlier in the
                                            // order, otherwise 300 ms times the position. For
                                            // example, with order [gdt, 360, csj], a 360 success
                                            // waits 300 ms. With order [csj, gdt], a gdt success
                                            // waits 2500 ms.
                                            if (csjBefore) {
                                                Logger.d("finalOrderList", platform + " = csjBefore:" + csjBefore + " = stop " + 2500);
                                                SystemClock.sleep(2500);
                                            } else {
                                                Logger.d("finalOrderList", platform + " = csjBefore:" + csjBefore + " = stop " + 300 * orderList.indexOf(platform));
                                                SystemClock.sleep(300 * orderList.indexOf(platform));
                                            }
                                            // After the wait, if any earlier provider's module
                                            // reports 2 in adStatus for its own key, this result
                                            // is dropped. Without this check a later provider
                                            // could answer ahead of an earlier one that succeeded.
                                            for (int i = 0; i < orderList.indexOf(platform); i++) {
                                                IADBaseModule module = providerList.get(orderList.get(i));
                                                if (module != null) {
                                                    Integer status = module.adStatus.get(orderList.get(i));
                                                    Logger.d("finalOrderList", platform + " = " + orderList.get(i) + " status = " + status);
                                                    if (status != null && status == 2) {
                                                        Logger.d("finalOrderList", platform + " = return");
                                                        return;
                                                    }
                                                }
                                            }
                                            Logger.d("finalOrderList", platform + " = execCallback");
                                            // A null result is still reported, as an empty "ads"
                                            // array.
                                            JSONObject adsObj = new JSONObject();
                                            try {
                                                if (jsonArray != null) {
                                                    adsObj.put("ads", jsonArray);
                                                } else {
                                                    adsObj.put("ads", new JSONArray());
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            // Only providers ahead of this one are checked, so
                                            // more than one provider can reach this callback for
                                            // the same request.
                                            JSUtil.execCallback(pWebViewImpl, pJsArgs[0], adsObj, JSUtil.OK, false);
                                        }
                                    }).start();
                                }

                                @Override
                                public void fail(JSONObject response, String platform) {
                                    // If any listed module reports getAdStutus 0 or 1, no error is
                                    // sent here. The error goes out only when every listed module
                                    // reports some other value.
                                    for (int i = 0; i < orderList.size(); i++) {
                                        IADBaseModule module = providerList.get(orderList.get(i));
                                        if (module != null) {
                                            if (module.getAdStutus() == 0) {
                                                return;
                                            }
                                            if (module.getAdStutus() == 1) {
                                                return;
                                            }

                                        }
                                    }
                                    // A missing "code" or "message" leaves null. The code is then
                                    // written into the payload as a bare null and the message as
                                    // the text "null".
                                    String code = null;
                                    String msg = null;
                                    try {
                                        code = response.getString("code");
                                        msg = response.getString("message");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    JSUtil.execCallback(pWebViewImpl, pJsArgs[0], "{'code':" + code + ",'message':" + JSUtil.wrapJsVar(String.valueOf(msg), true) + "}", JSUtil.ERROR, true, false);
                                }
                            });

                        }
                    }
                }

                break;
            case "bind":
            case "renderingBind":
                // pJsArgs[1] is the uuid of a view made by "createAdView". pJsArgs[2] is a JSON ad
                // address whose "provider" picks the module.
                String viewUUid = pJsArgs[1];
                String adidStr = pJsArgs[2];
                adidJson = null;
                String provider = null;
                try {
                    adidJson = new JSONObject(adidStr);
                    //第一步根据当前传入的数据，选择合适的广告模块，并回调相应参数。
                    provider = adidJson.optString("provider");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // provider stays null only when the JSON fails to parse. A missing "provider"
                // gives "", which finds no module, so nothing happens.
                if (provider != null) {
                    IADBaseModule module = providerList.get(provider);
                    if (module != null) {
                        Object adData = module.findADs(adidJson);
                        // The module supplies the provider-side id under "adid_ad" and the adpid
                        // under "adid_dcloud". These are passed on when it builds the child view.
                        Map<String, String> ids = module.findAdpIdMap(adidJson);
                        String adid = ids.get("adid_ad");
                        String dcloudId = ids.get("adid_dcloud");
                        // The entry must be an AdFlowView, because the cast fails for any other
                        // NativeView stored under this uuid.
                        AdFlowView adFlowView = (AdFlowView) mNativeViews.get(viewUUid);
                        if (adFlowView != null) {
                            // A child view is built on every call but attached only when none is
                            // set yet, so later binds reuse the first child.
                            IADFlowView iadFlowView = module.createADFlowView(adFlowView, adid, dcloudId);
                            if (adFlowView.getChildView() == null){
                                adFlowView.setChildView(iadFlowView);
                            }
                            // "bind" and "renderingBind" share the lookup and differ only in which
                            // AdFlowView method gets the ad data.
                            if (pActionName.equalsIgnoreCase("bind")) {
                                adFlowView.bind(adData);
                            } else {
                                adFlowView.renderingBind(adData);
                            }
                        }
                    }
                }
                break;
            case "destroy":
                String uuid = pJsArgs[0];
                // Acts only once a provider has loaded for this uuid. The map entry stays, so a
                // later "show" still finds the module.
                IADBaseModule iadBaseModule = loadUuniRewardMap.get(uuid);
                if (iadBaseModule != null) {
                    iadBaseModule.destroyReward();
                }
                break;
            case "show":
                uuid = pJsArgs[0];
                String dcloudAdId = uuniDcloudAdIdMap.get(uuid);
                String callbackId = uuniCallbackIdMap.get(uuid);
                iadBaseModule = loadUuniRewardMap.get(uuid);
                // Without a loaded module, "show" reports -5006 on the callback registered by
                // "RewardedVideoAd".
                if (iadBaseModule != null) {
                    iadBaseModule.showReward();
                } else {
                    rewardCallbackMsg(pWebViewImpl, callbackId, "error", -5006, "广告没有加载成功就show了", dcloudAdId);
                }
                break;
            case "RewardedVideoAd":
                uuid = pJsArgs[0];
                // pJsArgs[1] carries "adpid" and an optional "urlCallback" object, and pJsArgs[2]
                // is the event callback id. If parsing fails, a null adpid is stored and a later
                // "load" rejects it with -5001.
                callbackId = pJsArgs[2];
                adpidStr = null;
                JSONObject urlCallback = null;
                try {
                    adidJson = new JSONObject(pJsArgs[1]);
                    adpidStr = adidJson.getString("adpid");
                    urlCallback = adidJson.optJSONObject("urlCallback");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                uuniDcloudAdIdMap.put(uuid, adpidStr);
                uuniCallbackIdMap.put(uuid, callbackId);
                uuniurlCallbackMap.put(uuid, urlCallback);
                break;
            case "load":
                uuid = pJsArgs[0];
                dcloudAdId = uuniDcloudAdIdMap.get(uuid);
                callbackId = uuniCallbackIdMap.get(uuid);
                urlCallback = uuniurlCallbackMap.get(uuid);
                if (TextUtils.isEmpty(dcloudAdId)) {
                    rewardCallbackMsg(pWebViewImpl, callbackId, "error", -5001, "adpid不能为空", dcloudAdId);
                    return null;
                }
                // Uses the cached configuration when it has entries. Otherwise the configuration
                // is pulled, and loading continues inside onReceiver.
                JSONObject adsJson = AdSplashUtil.getUniad();
                if (adsJson == null || adsJson.length() == 0) {
                    // Effectively final copies for the anonymous receiver, since the switch-scoped
                    // locals are reassigned by other cases.
                    String finalUuid = uuid;
                    String finalDcloudAdId = dcloudAdId;
                    String finalCallbackId = callbackId;
                    JSONObject finalUrlCallback = urlCallback;
                    ADHandler.pull(pWebViewImpl.getContext(), pWebViewImpl.obtainApp().obtainAppId(), false, new IADReceiver() {
                        @Override
                        public void onReceiver(JSONObject response) {
                            // The pulled response must nest the configuration as
                            // data.uniad.adpids. A missing or empty level reports -5002. A missing
                            // entry for this adpid is rejected inside requireRewardedAds.
                            JSONObject adsJson = response.optJSONObject("data");
                            if (adsJson != null && adsJson.has("uniad")) {
                                adsJson = adsJson.optJSONObject("uniad");
                                if (adsJson != null && adsJson.length() > 0) {
                                    adsJson = adsJson.optJSONObject("adpids");
                                    if (adsJson != null && adsJson.length() > 0) {
                                        // true means an error was already sent and false means the
                                        // loader thread started; either way this receiver has
                                        // nothing further to do.
                                        if (requireRewardedAds(pWebViewImpl, null, finalUuid, finalDcloudAdId, finalCallbackId, adsJson.optJSONObject(finalDcloudAdId), finalUrlCallback)) {
                                            return;
                                        }
                                    } else {
                                        rewardCallbackMsg(pWebViewImpl, finalCallbackId, "error", -5002, "无效的广告位标识adpid，请使用正确的adpid", finalDcloudAdId);
                                    }
                                } else {
                                    rewardCallbackMsg(pWebViewImpl, finalCallbackId, "error", -5002, "无效的广告位标识adpid，请使用正确的adpid", finalDcloudAdId);
                                }
                            } else {
                                rewardCallbackMsg(pWebViewImpl, finalCallbackId, "error", -5002, "无效的广告位标识adpid，请使用正确的adpid", finalDcloudAdId);
                            }
                        }

                        @Override
                        public void onError(String error, String msg) {
                            // A numeric message is treated as an HTTP status. For example, "404"
                            // becomes "http:404", while "-1" parses to the sentinel value and is
                            // passed on unchanged.
                            int code = -1;
                            try {
                                code = Integer.parseInt(msg);
                            } catch (Exception e) {

                            }
                            rewardCallbackMsg(pWebViewImpl, finalCallbackId, "error", -5007, code != -1 ? "http:" + msg : msg, finalDcloudAdId);
                        }
                    });
                    return null;
                }
                // The cached object is indexed by adpid directly, unlike the pulled response,
                // which nests the same data under data.uniad.adpids.
                if (requireRewardedAds(pWebViewImpl, null, uuid, dcloudAdId, callbackId, adsJson.optJSONObject(dcloudAdId), urlCallback)) {
                    return null;
                }
                break;
            case "getProviders":


                // HashMap key order is unspecified, so the provider order in the result is
                // arbitrary. The same array is both sent to the callback and returned.
                JSONArray array = new JSONArray();
                for (String key : providerList.keySet()) {
                    array.put(key);
                }
                callbackId = pJsArgs[0];
                String ret = JSUtil.wrapJsVar(array);
                JSUtil.execCallback(pWebViewImpl, callbackId, array.toString(), JSUtil.OK, true, false);
                return ret;
            case "getProvider":
                uuid = pJsArgs[0];
                iadBaseModule = loadUuniRewardMap.get(uuid);
                String result = "";
                if (iadBaseModule != null) {
                    // Maps the loaded module's simple class name to its provider key. Another
                    // class, or a uuid with nothing loaded, yields "".
                    switch (iadBaseModule.getClass().getSimpleName()) {
                        case "ADCsjModule":
                            result = "csj";
                            break;
                        case "ADGdtModule":
                            result = "gdt";
                            break;
                        case "AD360Module":
                            result = "360";
                            break;
                    }
                }
                return JSUtil.wrapJsVar(result, true);
            case "createAdView":
                // pJsArgs[0] is the view id, [1] the uuid, [2] the styles JSON (invalid input
                // becomes empty) and [3] an optional type, which defaults to "nativeView".
                String adViewId = pJsArgs[0];
                String adViewUuid = pJsArgs[1];
                String adViewType = pJsArgs.length > 3 ? pJsArgs[3] : "nativeView";
                JSONObject styles;
                try {
                    styles = new JSONObject(pJsArgs[2]);
                } catch (JSONException e) {
                    styles = new JSONObject();
                }
                // An existing uuid is left untouched. Only the "UniAdView" type creates a view,
                // and its height is forced to "1000px" before construction.
                if (!mNativeViews.containsKey(adViewUuid)) {
                    NativeView nativeView = null;
                    if (adViewType.equals("UniAdView")) {
                        try {
                            styles.put("height", "1000px");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        nativeView = new AdFlowView(pWebViewImpl.getContext(), pWebViewImpl, adViewUuid, adViewId, styles);
                        mNativeViews.put(nativeView.mUUID, nativeView);
                    }
                }
                break;
            case "setDownloadListener":
                // This case and the next three look up the AdFlowView by pJsArgs[1] and do nothing
                // for an unknown uuid. The three listener setters hand the whole argument array to
                // the view.
                callbackId = pJsArgs[0];
                viewUUid = pJsArgs[1];
                AdFlowView adFlowView = (AdFlowView) mNativeViews.get(viewUUid);
                if (adFlowView != null) {
                    adFlowView.setDownloadListener(pWebViewImpl, pJsArgs);
                }
                break;
            case "setRenderingListener":
                callbackId = pJsArgs[0];
                viewUUid = pJsArgs[1];
                adFlowView = (AdFlowView) mNativeViews.get(viewUUid);
                if (adFlowView != null) {
                    adFlowView.setRenderingListener(pWebViewImpl, pJsArgs);
                }
                break;
            case "setDislikeListener":
                callbackId = pJsArgs[0];
                viewUUid = pJsArgs[1];
                adFlowView = (AdFlowView) mNativeViews.get(viewUUid);
                if (adFlowView != null) {
                    adFlowView.setDislikeListener(pWebViewImpl, pJsArgs);
                }
                break;
            case "changeDownloadStatus":
                callbackId = pJsArgs[0];
                viewUUid = pJsArgs[1];
                adFlowView = (AdFlowView) mNativeViews.get(viewUUid);
                if (adFlowView != null) {
                    adFlowView.changeDownloadStatus();
                }
                break;
            case "releaseAdData":
                try {
                // pJsArgs[0] is the ad address JSON. Its "provider" selects the module that
                // releases the data.
                JSONObject address = new JSONObject(pJsArgs[0]);
                    IADBaseModule module = providerList.get(address.optString("provider"));
                    if (module != null){
                        module.releaseAdData(address,null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "measureAdHeight":
                // pJsArgs[0] is a width in webview units. It is scaled to device pixels for the
                // module, and the height is scaled back. For example, width 375 at scale 2 is
                // measured at 750, and a module height of 1200 returns "600".
                int width = Integer.parseInt(pJsArgs[0]);
                ret = null;
                try {
                    JSONObject address = new JSONObject(pJsArgs[1]);
                    IADBaseModule module = providerList.get(address.optString("provider"));
                    // An unknown provider or missing ad data leaves ret null.
                    if (module != null) {
                        Object adsObj = module.findADs(address);
                        if (adsObj != null) {
                            ret = JSUtil.wrapJsVar((int) (module.getTotalHeight(pWebViewImpl.getContext(), adsObj, (int) (width * pWebViewImpl.getScale())) / pWebViewImpl.getScale()) + "", true);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return ret;
            default:
                return super.execute(pWebViewImpl, pActionName, pJsArgs);
        }
        return null;
    }

    /***
     * 申请激励视频广告
     */
    private boolean requireRewardedAds(IWebview pWebViewImpl, String pActionName, String uuid, String dcloudAdId, String callbackId, JSONObject adsJson, JSONObject urlCallback) {
        // Returns true after it has sent an error and stopped, or false once the loader thread is
        // started, in which case every later outcome arrives through rewardCallbackMsg. The checks
        // run in this order: missing config (-5002), empty or all-removed "_psp_" (-5003), no
        // modules (-5005), and no module for any listed key (-5004).
        if (adsJson == null || adsJson.length() == 0) {
            rewardCallbackMsg(pWebViewImpl, callbackId, "error", -5002, "无效的广告位标识adpid，请使用正确的adpid", dcloudAdId);
            return true;
        }
        String psp = null;
        if (adsJson.has("_psp_")) {
            psp = adsJson.optString("_psp_");
        }
        if (TextUtils.isEmpty(psp)) {
            rewardCallbackMsg(pWebViewImpl, callbackId, "error", -5003, "未开通广告，请在广告平台申请并确保已审核通过", dcloudAdId);
            return true;
        }
        // Filtered the same way as in getAds: only the first empty entry and the first "dcloud"
        // are removed.
        final List orderList = new ArrayList(Arrays.asList(psp.split(",")));
        orderList.remove("");
        orderList.remove("dcloud");
        if (orderList.isEmpty()) {
            rewardCallbackMsg(pWebViewImpl, callbackId, "error", -5003, "未开通广告，请在广告平台申请并确保已审核通过", dcloudAdId);
            return true;
        }
        if (providerList.size() == 0) {
            rewardCallbackMsg(pWebViewImpl, callbackId, "error", -5005, "广告加载失败，请尝试重新加载", dcloudAdId);
            return true;
        }
        boolean canUse = false;
        for (int i = 0; i < orderList.size(); i++) {
            if (providerList.size() > 0 && providerList.get(orderList.get(i)) != null) {
                canUse = true;
                break;
            }
        }
        if (!canUse) {
            Logger.d("phoneState-1", "未集成相应广告模块" + orderList.toString());
            rewardCallbackMsg(pWebViewImpl, callbackId, "error", -5004, "无广告模块，打包时请配置要使用的广告模块", dcloudAdId);
            return true;
        }
        Logger.d("phoneState0", orderList.toString());
        Activity activity = pWebViewImpl.getActivity();
        // Tries providers one at a time in order until one loads or the list ends. The one-element
        // arrays are mutable holders shared with the listener. The thread polls every 100 ms, and
        // the listener clears isLoading, last, to let the next provider start.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int[] currentOrderIndex = new int[]{0};
                boolean[] isLoading = new boolean[]{false};
                boolean[] loadSuccess = new boolean[]{false};
                String[] errorMsg = new String[]{""};
                // For example, with order [gdt, csj]: if gdt errors, the index moves to 1 and
                // isLoading is cleared. The next poll starts csj, and a csj load sets loadSuccess,
                // which ends the loop.
                while (currentOrderIndex[0] < orderList.size() && !loadSuccess[0]) {
                    Logger.d("currentOrderIndex", "currentOrderIndex : " + currentOrderIndex[0]);
                    // The index check repeats the loop condition because a callback may change the
                    // shared state between the two checks.
                    if (!isLoading[0] && currentOrderIndex[0] < orderList.size() && !loadSuccess[0]) {
                        String key = (String) orderList.get(currentOrderIndex[0]);
                        IADBaseModule module = providerList.get(key);
                        String providerAdpid = adsJson.optString(key);
                        if (module != null) {
                            // errorMsg collects provider keys and codes for the final message. If
                            // gdt fails with 100 and csj fails with -9999, it reads "gdt:100,csj".
                            errorMsg[0] += key;
                            Logger.d("currentOrderIndex", "module : " + orderList.get(currentOrderIndex[0]));
                            isLoading[0] = true;
                            // providerAdpid is "" when the config has no slot id for this key. The
                            // module receives it as is, together with urlCallback.
                            module.loadReward(pWebViewImpl.obtainApp(), activity, providerAdpid, dcloudAdId, new IADBaseModule.RewardResultListener() {
                                @Override
                                public void load() {
                                    Logger.d("currentOrderIndex", orderList.get(currentOrderIndex[0]) + " load");
                                    // Recording the module under the uuid is what makes "show",
                                    // "destroy" and "getProvider" work later. The index advance
                                    // has no effect here because loadSuccess already ends the
                                    // loop.
                                    loadSuccess[0] = true;
                                    currentOrderIndex[0]++;
                                    loadUuniRewardMap.put(uuid, module);
                                    rewardCallbackMsg(pWebViewImpl, callbackId, "load", 0, null, null);
                                    isLoading[0] = false;
                                }

                                @Override
                                public void error(int code, String msg, boolean callback) {
                                    Logger.d("currentOrderIndex", " error msg " + msg);
                                    // When callback is true, the error is sent at once: -9999 maps
                                    // to -5006 with the module's message, and any other code maps
                                    // to -5100 naming the key. The loop still moves to the next
                                    // provider, so JavaScript can see several errors followed by a
                                    // final -5005.
                                    if (callback) {
                                        if (code == -9999) {
                                            rewardCallbackMsg(pWebViewImpl, callbackId, "error", -5006, msg, dcloudAdId);
                                        } else {
                                            rewardCallbackMsg(pWebViewImpl, callbackId, "error", -5100, "其他错误，聚合广告商内部错误 " + key + ":" + code, dcloudAdId);
                                        }
                                    }
                                    if (code != -9999) {
                                        errorMsg[0] += ":" + code + ",";
                                    }
                                    loadSuccess[0] = false;
                                    currentOrderIndex[0]++;
                                    isLoading[0] = false;
                                }

                                @Override
                                public void close(boolean isEnded) {
                                    // The index is clamped because load() has already advanced it.
                                    // For example, with one provider the index is 1 at close, so
                                    // entry 0 is logged.
                                    Logger.d("currentOrderIndex", orderList.get(currentOrderIndex[0] >= orderList.size() ? orderList.size() - 1 : currentOrderIndex[0]) + " close");
                                    // Clearing isLoading after close does not restart loading once
                                    // loadSuccess has ended the loop.
                                    isLoading[0] = false;
                                    rewardCallbackMsg(pWebViewImpl, callbackId, "close", isEnded ? 1 : 0, null, null);
                                }

                                @Override
                                public void verify(boolean vertify) {
                                    // The boolean travels as 1 or 0 and becomes "isValid" in
                                    // rewardCallbackMsg.
                                    rewardCallbackMsg(pWebViewImpl, callbackId, "verify", vertify ? 1 : 0, null, null);
                                }
                            }, urlCallback);
                        } else {
                            currentOrderIndex[0]++;
                        }
                    }
                    SystemClock.sleep(100);
                }
                // Reached only when every provider either failed or had no module.
                if (!loadSuccess[0]) {
                    rewardCallbackMsg(pWebViewImpl, callbackId, "error", -5005, "广告加载失败，请尝试重新加载 " + errorMsg[0], dcloudAdId);
                }
            }
        }).start();
        return false;
    }

    /**
     * Builds a single-quoted JSON-like payload for each event type, and type strings other than
     * the four handled here send nothing. For example, close with code 1 sends
     * {'evt':'close','args':{'isEnded':true}}. Every branch passes JSUtil.OK, so errors arrive as
     * "error" events rather than as failed callbacks.
     */
    private void rewardCallbackMsg(IWebview pWebViewImpl, String callbackId, String type, int code, String msg, String adpid) {
        if ("error".equals(type)) {
            JSUtil.execCallback(pWebViewImpl, callbackId, "{'evt':'" + type + "','args':{'code':" + code + ",'message':" + JSUtil.wrapJsVar(String.valueOf(msg), true) + "}}", JSUtil.OK, true, true);
            // Reporting is skipped when the app's package name equals the one compared here.
            // Otherwise, a code not yet in codes is recorded and passed with the adpid and message
            // to TestUtil.PointTime.pre on the thread pool.
            if (!pWebViewImpl.getContext().getPackageName().equals("io.dcloud.HBuilder")) {
                if (!codes.contains(code)) {
                    codes.add(code);
                    ThreadPool.self().addThreadTask(new Runnable() {
                        @Override
                        public void run() {
                            TestUtil.PointTime.pre(adpid, code, msg);
                        }
                    });
                }
            }
        } else if ("load".equals(type)) {
            JSUtil.execCallback(pWebViewImpl, callbackId, "{'evt':'" + type + "','args':{}}", JSUtil.OK, true, true);
        } else if ("close".equals(type)) {
            JSUtil.execCallback(pWebViewImpl, callbackId, "{'evt':'" + type + "','args':{'isEnded':" + (code == 1 ? true : false) + "}}", JSUtil.OK, true, true);
        } else if ("verify".equals(type)) {
            JSUtil.execCallback(pWebViewImpl, callbackId, "{'evt':'" + type + "','args':{'isValid':" + (code == 1 ? true : false) + "}}", JSUtil.OK, true, true);

        }
    }

    @Override
    public Object doForFeature(String action, Object arg) {
        // "createAdView" returns null here and is not passed to NativeBitmapMgr; every other
        // action is delegated.
        if ("createAdView".equals(action)){
            return null;
        }else {
            return super.doForFeature(action,arg);
        }
    }

    @Override
    public synchronized void destroyNativeView(NativeView view) {
        // For an AdFlowView, each loaded module clears its data for the view before the superclass
        // destroys it. The method is synchronized on this manager.
        for (IADBaseModule module : providerList.values()) {
            if (module != null && view instanceof AdFlowView) {
                module.cleanAdData(view);
            }
        }
        super.destroyNativeView(view);
    }
}
