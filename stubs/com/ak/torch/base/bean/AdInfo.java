// Stand-in for the Torch SDK's description of an ad slot that a plug-in fills; a test or start makes one.
package com.ak.torch.base.bean;

import com.ak.torch.base.context.AdContextHolder;

import org.json.JSONObject;

public class AdInfo {
    private final String key;
    private final String torchAdSpaceId;
    private final AdContextHolder.AdContext adContext;

    public AdInfo(String key, String torchAdSpaceId, AdContextHolder.AdContext adContext) {
        this.key = key;
        this.torchAdSpaceId = torchAdSpaceId;
        this.adContext = adContext;
    }

    public String getKey() {
        return key;
    }

    public String getTorchAdSpaceId() {
        return torchAdSpaceId;
    }

    public AdContextHolder.AdContext getAdContext() {
        return adContext;
    }

    /** The stand-in carries no tracking urls. */
    public JSONObject getTracking() {
        return null;
    }

    /** The stand-in carries no extra data. */
    public JSONObject getExtra() {
        return null;
    }
}
