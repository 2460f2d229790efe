// Stand-in for the Tencent Cloud Render SDK (com.tencent.tcr:tcrsdk, not served; its media engine is native).
package com.tencent.tcr.sdk.plugin.manager;

import android.content.SharedPreferences;

public final class PrefsManager {
    public static final PrefsManager INSTANCE = new PrefsManager();
    public volatile SharedPreferences preferences;

    private PrefsManager() {
    }
}
