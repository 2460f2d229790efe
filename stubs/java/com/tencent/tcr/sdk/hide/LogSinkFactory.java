// Stand-in for the Tencent Cloud Render SDK (com.tencent.tcr:tcrsdk, not served; its media engine is native).
package com.tencent.tcr.sdk.hide;

import android.util.Log;
import com.tencent.tcr.sdk.api.TcrLogger;

public final class LogSinkFactory {
    private LogSinkFactory() {
    }

    /** A sink that writes to the Android log. */
    public static TcrLogger create() {
        return (priority, tag, msg) -> Log.println(priority, tag, msg);
    }
}
