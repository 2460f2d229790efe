// Stand-in for the Tencent Cloud Render SDK (com.tencent.tcr:tcrsdk, not served; its media engine is native).
package com.tencent.tcr.sdk.api;

public interface AudioSink {
    void onAudioData(byte[] data, int offset, int length);

    void onAudioFormat(int audioFormat, int channelMask, int sampleRate);
}
