// Stand-in for the Tencent Cloud Render SDK (com.tencent.tcr:tcrsdk, not served; its media engine is native).
package com.tencent.tcr.sdk.api;

public interface AsyncCallback<T> {
    void onSuccess(T result);

    void onFailure(int code, String msg);
}
