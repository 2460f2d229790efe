// Stand-in for Bugly's CrashReport (com.tencent.bugly:crashreport): a crash-reporting service whose servers can't be
// had here. It shadows the served class: crashes are handed to the app's callback and then to the previous handler;
// nothing is uploaded.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CrashReport {
    private static final Map<String, String> userData = new ConcurrentHashMap<>();

    /** Nothing is collected or uploaded here. */
    public static void setCollectPrivacyInfo(Context context, boolean collect) {
    }

    public static void putUserData(Context context, String key, String value) {
        userData.put(key, value);
    }

    public static void initCrashReport(Context context, String appId, boolean debug, UserStrategy strategy) {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            CrashHandleCallback callback = strategy != null ? strategy.callback : null;
            if (callback != null) {
                StringWriter stack = new StringWriter();
                error.printStackTrace(new PrintWriter(stack));
                // The returned map is ignored and onCrashHandleStart2GetExtraDatas is never
                // called, whereas Bugly attaches both results to the crash report it uploads.
                callback.onCrashHandleStart(CrashHandleCallback.CRASHTYPE_JAVA_CRASH, error.getClass().getName(),
                        String.valueOf(error.getMessage()), stack.toString());
            }
            Log.e("CrashReport", "crash in " + thread.getName() + " (" + appId + ", extras " + userData + ")", error);
            if (previous != null) previous.uncaughtException(thread, error);
        });
    }

    public static class UserStrategy {
        CrashHandleCallback callback;

        public UserStrategy(Context context) {
        }

        public void setCrashHandleCallback(CrashHandleCallback callback) {
            this.callback = callback;
        }
    }

    public static class CrashHandleCallback {
        public static final int CRASHTYPE_JAVA_CRASH = 0;

        public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
            return null;
        }

        public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
            return null;
        }
    }
}
