// Stand-in for VolcEngine RTC (com.volcengine:VolcEngineRTC, vendor repository only, native engine).
package com.ss.bytertc.engine.video;

public enum VideoDecoderConfig { VIDEO_DECODER_CONFIG_RAW, VIDEO_DECODER_CONFIG_ENCODE, VIDEO_DECODER_CONFIG_BOTH }
