// Stand-in for the web runtime engine's Weex manager: it records the plug-in names listed for debugging.
package io.dcloud.feature.weex;

import java.util.HashMap;
import java.util.Map;

public class WeexInstanceMgr {
    /** Plug-in name to its component or module class. */
    public static final Map<String, Class<?>> debugPlugins = new HashMap<>();

    public static synchronized void addWeexPluginNameForDebug(String name, Class<?> clazz) {
        debugPlugins.put(name, clazz);
    }
}
