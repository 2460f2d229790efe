// Stand-in for VolcEngine RTC (com.volcengine:VolcEngineRTC, vendor repository only, native engine).
package com.ss.bytertc.engine.data;

public enum CameraId { CAMERA_ID_FRONT, CAMERA_ID_BACK, CAMERA_ID_EXTERNAL }
