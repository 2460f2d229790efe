// Stand-in for the Tencent LEB WebRTC player SDK (com.tencent.xbright.lebwebrtcsdk, vendor AAR, native WebRTC).
package com.tencent.xbright.lebwebrtcsdk.internal;

import android.os.Handler;
import android.util.Log;
import java.lang.reflect.Proxy;

/** Delivers every call of an event interface to [target] on [handler]'s thread. */
public final class EventProxy {
    private EventProxy() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T create(Class<T> type, T target, Handler handler, String tag) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) return method.invoke(target, args);
            if (target != null) {
                handler.post(() -> {
                    try {
                        method.invoke(target, args);
                    } catch (ReflectiveOperationException e) {
                        Log.w(tag, "event " + method.getName() + " failed", e);
                    }
                });
            }
            return null;
        });
    }
}
