// Stand-in for the Tencent Cloud Render SDK (com.tencent.tcr:tcrsdk, not served; its media engine is native).
package com.tencent.tcr.sdk.api;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}
