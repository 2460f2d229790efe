// Stand-in for the Tencent Cloud Render SDK (com.tencent.tcr:tcrsdk, not served; its media engine is native).
package com.tencent.tcr.sdk.api.data;

public class VideoStreamConfig {
    public int width;
    public int height;
}
