// Stand-in for the Tencent Cloud Render SDK (com.tencent.tcr:tcrsdk, not served; its media engine is native).
package com.tencent.tcr.sdk.hide.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.provider.Settings;

public final class DeviceInfo {
    private DeviceInfo() {
    }

    public static String deviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }

    public static String getDeviceId(Context context) {
        return deviceId(context);
    }

    /** Total memory in bytes. */
    public static long getMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        if (am != null) am.getMemoryInfo(info);
        return info.totalMem;
    }

    public static double totalMemoryGb(Context context) {
        return getMemory(context) / (1024.0 * 1024 * 1024);
    }
}
