// Stand-in for the Weex engine's page instance; it keeps the events its components fire for a test or start to read.
package com.taobao.weex;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WXSDKInstance {
    private static int count;
    private final Context context;
    private final String instanceId;
    /** One line per fired event: "ref type data". */
    public final List<String> firedEvents = new ArrayList<>();

    public WXSDKInstance(Context context) {
        this.context = context;
        synchronized (WXSDKInstance.class) {
            instanceId = String.valueOf(++count);
        }
    }

    public Context getContext() {
        return context;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void fireEvent(String ref, String type, Map<String, Object> data) {
        firedEvents.add(ref + " " + type + " " + data);
    }
}
