// Stand-in for VolcEngine RTC (com.volcengine:VolcEngineRTC, vendor repository only, native engine).
package com.ss.bytertc.engine.video;

public interface IVideoSink {
    void onFrame(VideoFrame videoFrame);

    int getRenderElapse();
}
