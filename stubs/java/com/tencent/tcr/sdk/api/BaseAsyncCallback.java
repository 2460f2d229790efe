// Stand-in for the Tencent Cloud Render SDK (com.tencent.tcr:tcrsdk, not served; its media engine is native).
package com.tencent.tcr.sdk.api;

/** A callback with the id of its request, so a request and its answer can be matched in the logs. */
public abstract class BaseAsyncCallback implements AsyncCallback<Object> {
    private volatile String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
