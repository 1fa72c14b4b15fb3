// Stand-in for the Torch SDK's bean of an ad that the reporter reports about.
package com.ak.torch.base.bean;

import org.json.JSONObject;

public class TorchAdBean {
    private String resId;
    private AdContentBean content;
    private JSONObject extra, tracking;
    private int actionType, ecpm;

    public static TorchAdBean from(AdInfo adInfo) {
        return new TorchAdBean();
    }

    public TorchAdBean setResId(String resId) {
        this.resId = resId;
        return this;
    }

    public TorchAdBean setContent(AdContentBean content) {
        this.content = content;
        return this;
    }

    public TorchAdBean setExtra(JSONObject extra) {
        this.extra = extra;
        return this;
    }

    public TorchAdBean setActionType(int actionType) {
        this.actionType = actionType;
        return this;
    }

    public void setTracking(JSONObject tracking) {
        this.tracking = tracking;
    }

    public void setEcpm(int ecpm) {
        this.ecpm = ecpm;
    }
}
