// Stand-in for VolcEngine RTC (com.volcengine:VolcEngineRTC, vendor repository only, native engine).
package com.ss.bytertc.engine.type;

public class RTCRoomStats {
    public int totalDuration;
    public int users;
}
