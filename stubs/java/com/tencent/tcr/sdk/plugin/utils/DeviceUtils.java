// Stand-in for the Tencent Cloud Render SDK (com.tencent.tcr:tcrsdk, not served; its media engine is native).
package com.tencent.tcr.sdk.plugin.utils;

import android.content.Context;

public final class DeviceUtils {
    private DeviceUtils() {
    }

    public static boolean isX86Abi() {
        return EmulatorUtils.isX86Abi();
    }

    public static boolean isEmulator(Context context) {
        return EmulatorUtils.isEmulator(context);
    }
}
