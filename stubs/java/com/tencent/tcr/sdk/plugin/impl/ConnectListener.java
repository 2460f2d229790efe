// Stand-in for the Tencent Cloud Render SDK (com.tencent.tcr:tcrsdk, not served; its media engine is native).
package com.tencent.tcr.sdk.plugin.impl;

/** Answer of a request sent over the session's data channel. */
public interface ConnectListener {
    void onResponse(String result, Object aux);

    void onTimeout();
}
