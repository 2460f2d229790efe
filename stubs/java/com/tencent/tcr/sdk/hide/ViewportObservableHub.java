// Stand-in for the Tencent Cloud Render SDK (com.tencent.tcr:tcrsdk, not served; its media engine is native).
package com.tencent.tcr.sdk.hide;

public final class ViewportObservableHub {
    public static final ViewportObservable instance = new ViewportObservable();

    private ViewportObservableHub() {
    }
}
