// Stand-in for the Weex engine's bridge; it keeps the style heights set for a test or start to read.
package com.taobao.weex.bridge;

import java.util.HashMap;
import java.util.Map;

public class WXBridgeManager {
    private static final WXBridgeManager instance = new WXBridgeManager();
    private final Map<String, Float> styleHeights = new HashMap<>();

    public static WXBridgeManager getInstance() {
        return instance;
    }

    public synchronized void setStyleHeight(String instanceId, String ref, float height) {
        styleHeights.put(instanceId + "/" + ref, height);
    }

    /** The last height in px set for the component, or null. */
    public synchronized Float getStyleHeight(String instanceId, String ref) {
        return styleHeights.get(instanceId + "/" + ref);
    }
}
