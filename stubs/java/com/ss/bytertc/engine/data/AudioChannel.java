// Stand-in for VolcEngine RTC (com.volcengine:VolcEngineRTC, vendor repository only, native engine).
package com.ss.bytertc.engine.data;

public enum AudioChannel { AUDIO_CHANNEL_AUTO, AUDIO_CHANNEL_MONO, AUDIO_CHANNEL_STEREO }
