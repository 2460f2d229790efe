// Stand-in for VolcEngine RTC (com.volcengine:VolcEngineRTC, vendor repository only, native engine).
package com.ss.bytertc.engine.type;

public enum MessageConfig { RELIABLE_ORDERED, UNRELIABLE_ORDERED, UNRELIABLE_UNORDERED }
