// Stand-in for VolcEngine RTC (com.volcengine:VolcEngineRTC, vendor repository only, native engine).
package com.ss.bytertc.engine.mediaio;

import java.nio.ByteBuffer;

public class RTCEncodedVideoFrame {
    public ByteBuffer buffer;
    public long timestampUs;
    public int width;
    public int height;
}
