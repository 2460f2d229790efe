// Stand-in for the Tencent Cloud Render SDK (com.tencent.tcr:tcrsdk, not served; its media engine is native).
package com.tencent.tcr.sdk.hide;

public final class LogWriterHolder {
    public static final LogWriter INSTANCE = new LogWriter();

    private LogWriterHolder() {
    }
}
