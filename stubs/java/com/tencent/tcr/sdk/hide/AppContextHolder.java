// Stand-in for the Tencent Cloud Render SDK (com.tencent.tcr:tcrsdk, not served; its media engine is native).
package com.tencent.tcr.sdk.hide;

import android.content.Context;
import com.tencent.tcr.sdk.api.TcrSdk;
import com.tencent.tcr.sdk.api.data.InstanceAccessInfo;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Process-wide state of the SDK. */
public final class AppContextHolder {
    public static volatile Context appContext;
    public static volatile TcrSdk.SdkType sdkType;
    public static final Map<String, InstanceAccessInfo> accessInfoMap = new ConcurrentHashMap<>();
    public static final List<String> syncList = new CopyOnWriteArrayList<>();
    public static volatile String groupControlId;
    public static volatile String openId;
    public static volatile String token;

    private AppContextHolder() {
    }

    public static void setAccessToken(String openId, String token) {
        AppContextHolder.openId = openId;
        AppContextHolder.token = token;
    }
}
