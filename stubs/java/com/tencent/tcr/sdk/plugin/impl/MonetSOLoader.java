// Stand-in for the Tencent Cloud Render SDK (com.tencent.tcr:tcrsdk, not served; its media engine is native).
package com.tencent.tcr.sdk.plugin.impl;

import com.tencent.component.utils.LogUtils;
import com.tencent.monet.api.MonetSDK;

/** Loads the Monet libraries of one version ("<lib>_<version>"); false when they are absent. */
public final class MonetSOLoader implements MonetSDK.ExternalLibLoader {
    private final String version;

    public MonetSOLoader(String version) {
        this.version = version;
    }

    @Override
    public boolean loadLibrary(String libName) {
        try {
            System.loadLibrary(libName + "_" + version);
            return true;
        } catch (UnsatisfiedLinkError e) {
            LogUtils.w("MonetSOLoader", "load " + libName + " failed: " + e.getMessage());
            return false;
        }
    }
}
