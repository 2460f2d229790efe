// Stand-in for VolcEngine RTC (com.volcengine:VolcEngineRTC, vendor repository only, native engine).
package com.ss.bytertc.engine.data;

public enum StreamIndex { STREAM_INDEX_MAIN, STREAM_INDEX_SCREEN }
