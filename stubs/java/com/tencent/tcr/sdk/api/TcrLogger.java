// Stand-in for the Tencent Cloud Render SDK (com.tencent.tcr:tcrsdk, not served; its media engine is native).
package com.tencent.tcr.sdk.api;

/** The app's log output for the SDK. */
public interface TcrLogger {
    void log(int priority, String tag, String msg);
}
