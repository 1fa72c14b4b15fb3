// Stand-in for the Weex engine's entry: its registry of components by name.
package com.taobao.weex;

import com.taobao.weex.common.WXException;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import java.util.HashMap;
import java.util.Map;

public class WXSDKEngine {
    private static final Map<String, Class<? extends WXComponent>> components = new HashMap<>();

    public static synchronized boolean registerComponent(String type, Class<? extends WXComponent> clazz) throws WXException {
        if (type == null || type.isEmpty() || clazz == null) {
            throw new WXException("component type and class are needed");
        }
        components.put(type, clazz);
        return true;
    }

    /** Weex's part: makes the component registered under the type, with no parent, and its host view. */
    public static synchronized WXComponent createComponent(String type, WXSDKInstance instance, BasicComponentData data) throws WXException {
        Class<? extends WXComponent> clazz = components.get(type);
        if (clazz == null) {
            throw new WXException("no component " + type);
        }
        try {
            // The class needs a public constructor taking (WXSDKInstance, WXVContainer,
            // BasicComponentData); the parent passed is always null, so a component made here has
            // no parent.
            WXComponent component = clazz.getConstructor(WXSDKInstance.class, WXVContainer.class, BasicComponentData.class)
                    .newInstance(instance, null, data);
            component.createView();
            return component;
        } catch (ReflectiveOperationException e) {
            throw new WXException("cannot create " + type + ": " + e);
        }
    }
}
