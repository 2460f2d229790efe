// Stand-in for VolcEngine RTC (com.volcengine:VolcEngineRTC, vendor repository only, native engine).
package com.ss.bytertc.engine.utils;

import java.nio.ByteBuffer;

public interface IAudioFrame {
    ByteBuffer getDataBuffer();
}
