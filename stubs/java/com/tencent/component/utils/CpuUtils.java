// Stand-in for the utilities bundled in the Tencent Cloud Render SDK (com.tencent.component.utils, not served).
package com.tencent.component.utils;

public final class CpuUtils {
    private CpuUtils() {
    }

    public static int getNumCores() {
        return Runtime.getRuntime().availableProcessors();
    }
}
