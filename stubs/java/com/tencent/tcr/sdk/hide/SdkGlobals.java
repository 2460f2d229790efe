// Stand-in for the Tencent Cloud Render SDK (com.tencent.tcr:tcrsdk, not served; its media engine is native).
package com.tencent.tcr.sdk.hide;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The plugin's view of the process-wide SDK state (the same values as AppContextHolder). */
public final class SdkGlobals {
    public static Context appContext = null;
    public static final Map<String, ?> accessInfoMap = AppContextHolder.accessInfoMap;
    public static volatile String groupControlId;
    public static final List<String> groupUserIds = new ArrayList<>();

    static {
        appContext = AppContextHolder.appContext;
    }

    private SdkGlobals() {
    }
}
