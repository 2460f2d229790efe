// Stand-in for VolcEngine RTC (com.volcengine:VolcEngineRTC, vendor repository only, native engine).
package com.ss.bytertc.engine.data;

public enum VideoSourceType { VIDEO_SOURCE_TYPE_EXTERNAL, VIDEO_SOURCE_TYPE_INTERNAL, VIDEO_SOURCE_TYPE_ENCODED_WITH_SIMULCAST, VIDEO_SOURCE_TYPE_ENCODED_WITHOUT_SIMULCAST }
