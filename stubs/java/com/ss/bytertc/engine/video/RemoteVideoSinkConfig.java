// Stand-in for VolcEngine RTC (com.volcengine:VolcEngineRTC, vendor repository only, native engine).
package com.ss.bytertc.engine.video;

public class RemoteVideoSinkConfig {
    public int position;
    public int pixelFormat;
}
