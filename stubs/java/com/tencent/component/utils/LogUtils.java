// Stand-in for the utilities bundled in the Tencent Cloud Render SDK (com.tencent.component.utils, not served).
package com.tencent.component.utils;

import android.util.Log;

/** The SDK's logging, sent to a [Proxy] once set, else to the Android log. */
public final class LogUtils {
    public interface Proxy {
        void log(int priority, String tag, String msg);
    }

    private static volatile Proxy proxy;

    private LogUtils() {
    }

    public static void setProxy(Proxy p) {
        proxy = p;
    }

    private static void log(int priority, String tag, String msg) {
        Proxy p = proxy;
        if (p != null) p.log(priority, tag, msg);
        else Log.println(priority, tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        log(Log.VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, tag, msg);
    }

    public static void w(String tag, String msg, Throwable t) {
        log(Log.WARN, tag, msg + '\n' + Log.getStackTraceString(t));
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }
}
