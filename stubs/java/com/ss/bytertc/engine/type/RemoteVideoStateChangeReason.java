// Stand-in for VolcEngine RTC (com.volcengine:VolcEngineRTC, vendor repository only, native engine).
package com.ss.bytertc.engine.type;

public enum RemoteVideoStateChangeReason { REMOTE_VIDEO_STATE_CHANGE_REASON_INTERNAL, REMOTE_VIDEO_STATE_CHANGE_REASON_NETWORK_CONGESTION, REMOTE_VIDEO_STATE_CHANGE_REASON_REMOTE_UNMUTED, REMOTE_VIDEO_STATE_CHANGE_REASON_REMOTE_MUTED }
