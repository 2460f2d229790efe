// Stand-in for the utilities bundled in the Tencent Cloud Render SDK (com.tencent.component.utils, not served).
package com.tencent.component.utils;

import java.lang.reflect.Method;

public final class PropertyUtils {
    private PropertyUtils() {
    }

    /** The system property [key], or [def] when it is unset or cannot be read. */
    public static String getQuickly(String key, String def) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            String value = (String) get.invoke(null, key, def);
            return value == null || value.isEmpty() ? def : value;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return def;
        }
    }
}
