// Stand-in for VolcEngine RTC (com.volcengine:VolcEngineRTC, vendor repository only, native engine).
package com.ss.bytertc.engine.type;

public enum PauseResumeControlMediaType { AUDIO, VIDEO, AUDIO_AND_VIDEO }
