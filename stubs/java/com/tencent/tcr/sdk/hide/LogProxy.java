// Stand-in for the Tencent Cloud Render SDK (com.tencent.tcr:tcrsdk, not served; its media engine is native).
package com.tencent.tcr.sdk.hide;

import com.tencent.component.utils.LogUtils;
import com.tencent.tcr.sdk.api.TcrLogger;

/** Where LogUtils sends the SDK's log lines: the app's logger, else the default sink when enabled. */
public class LogProxy implements LogUtils.Proxy {
    public volatile boolean logEnabled;
    public volatile TcrLogger defaultSink;
    public volatile TcrLogger logger;

    @Override
    public void log(int priority, String tag, String msg) {
        TcrLogger l = logger;
        if (l != null) {
            l.log(priority, tag, msg);
        } else if (logEnabled && defaultSink != null) {
            defaultSink.log(priority, tag, msg);
        }
        LogWriterHolder.INSTANCE.write(priority, tag, msg);
    }
}
