// Stand-in for VolcEngine RTC (com.volcengine:VolcEngineRTC, vendor repository only, native engine).
package com.ss.bytertc.engine.type;

public enum StreamRemoveReason { STREAM_REMOVE_REASON_UNPUBLISH, STREAM_REMOVE_REASON_PUBLISH_FAILED, STREAM_REMOVE_REASON_KEEP_LIVE_FAILED, STREAM_REMOVE_REASON_CLIENT_DISCONNECTED }
