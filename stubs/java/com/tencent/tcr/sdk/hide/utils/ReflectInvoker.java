// Stand-in for the Tencent Cloud Render SDK (com.tencent.tcr:tcrsdk, not served; its media engine is native).
package com.tencent.tcr.sdk.hide.utils;

import java.lang.reflect.Method;

/** Calls a method of the plugin class (com.tencent.tcr.sdk.plugin.impl.TcrSdkPlugin) by name. */
public final class ReflectInvoker {
    private static final String PLUGIN_CLASS = "com.tencent.tcr.sdk.plugin.impl.TcrSdkPlugin";

    private ReflectInvoker() {
    }

    /** Calls [name] on [target] (static when null) with [args]; parameter types are found by name and count. */
    public static Object invoke(String name, Object target, Object[] args, ClassLoader loader) {
        return invoke(name, null, target, args, loader);
    }

    public static Object invoke(String name, Class<?>[] types, Object target, Object[] args, ClassLoader loader) {
        try {
            Class<?> cls = target != null ? target.getClass() : Class.forName(PLUGIN_CLASS, true, loader);
            int count = args == null ? 0 : args.length;
            Method method = null;
            if (types != null) {
                method = cls.getMethod(name, types);
            } else {
                for (Method m : cls.getMethods()) {
                    if (m.getName().equals(name) && m.getParameterCount() == count) {
                        method = m;
                        break;
                    }
                }
            }
            if (method == null) throw new NoSuchMethodException(name);
            return method.invoke(target, args == null ? new Object[0] : args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("plugin call " + name + " failed", e);
        }
    }
}
