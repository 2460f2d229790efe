// Stand-in for the Tencent Cloud Render SDK (com.tencent.tcr:tcrsdk, not served; its media engine is native).
package com.tencent.tcr.sdk.plugin.manager;

import com.tencent.component.utils.LogUtils;
import java.util.Map;

/** Event reports of the SDK; the stand-in logs them. */
public final class EventReporter {
    public static final EventReporter INSTANCE = new EventReporter();

    private EventReporter() {
    }

    public void report(Map<String, Object> event) {
        LogUtils.d("EventReporter", String.valueOf(event));
    }
}
