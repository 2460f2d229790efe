// Stand-in for VolcEngine RTC (com.volcengine:VolcEngineRTC, vendor repository only, native engine).
package com.ss.bytertc.engine.data;

public enum AudioFrameCallbackMethod { AUDIO_FRAME_CALLBACK_RECORD, AUDIO_FRAME_CALLBACK_PLAYBACK, AUDIO_FRAME_CALLBACK_MIXED, AUDIO_FRAME_CALLBACK_REMOTE_USER }
