// Stand-in for VolcEngine RTC (com.volcengine:VolcEngineRTC, vendor repository only, native engine).
package com.ss.bytertc.engine.data;

public enum VideoRotation { VIDEO_ROTATION_0, VIDEO_ROTATION_90, VIDEO_ROTATION_180, VIDEO_ROTATION_270 }
