// Stand-in for the Weex engine's component: host view, layout width, properties and events.
package com.taobao.weex.ui.component;

import android.content.Context;
import android.view.View;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class WXComponent<T extends View> {
    private final WXSDKInstance instance;
    private final BasicComponentData data;
    private final Set<String> events = new HashSet<>();
    private T hostView;

    public WXComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData data) {
        this.instance = instance;
        this.data = data;
    }

    protected abstract T initComponentHostView(Context context);

    /** Weex's part: makes the host view. */
    public void createView() {
        hostView = initComponentHostView(getContext());
    }

    public T getHostView() {
        return hostView;
    }

    public float getLayoutWidth() {
        return data.getLayoutWidth();
    }

    public Context getContext() {
        return instance.getContext();
    }

    public String getInstanceId() {
        return instance.getInstanceId();
    }

    public String getRef() {
        return data.getRef();
    }

    /** Weex's part: sets a property through the method annotated with its name (String or boolean). */
    public void updateProperty(String name, Object value) {
        for (Method method : getClass().getMethods()) {
            WXComponentProp prop = method.getAnnotation(WXComponentProp.class);
            if (prop != null && prop.name().equals(name)) {
                Object arg = method.getParameterTypes()[0] == boolean.class ? Boolean.valueOf(String.valueOf(value)) : String.valueOf(value);
                try {
                    method.invoke(this, arg);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
                }
            }
        }
    }

    /** The page listens to the event. */
    public void addEvent(String type) {
        events.add(type);
    }

    /** Weex's part: the page stops listening to the event. */
    public void removeEvent(String type) {
        events.remove(type);
        removeEventFromView(type);
    }

    protected void removeEventFromView(String type) {
    }

    /** Sends the event to the page through the instance, if the page listens to it. */
    public void fireEvent(String type, Map<String, Object> params) {
        if (events.contains(type)) {
            instance.fireEvent(getRef(), type, params);
        }
    }

    /** Keeps the host view, which a component may still read after this. */
    public void destroy() {
    }
}
