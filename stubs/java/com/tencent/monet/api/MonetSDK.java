// Stand-in for Tencent Monet (the TCR SDK's native super-resolution engine, not served).
package com.tencent.monet.api;

/** Loads the native Monet libraries through the app's loader. */
public final class MonetSDK {
    public interface ExternalLibLoader {
        boolean loadLibrary(String libName);
    }

    private static volatile ExternalLibLoader loader;

    private MonetSDK() {
    }

    public static void setExternalLibLoader(ExternalLibLoader externalLibLoader) {
        loader = externalLibLoader;
    }

    public static ExternalLibLoader getExternalLibLoader() {
        return loader;
    }
}
