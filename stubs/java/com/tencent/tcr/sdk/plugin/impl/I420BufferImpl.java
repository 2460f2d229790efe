// Stand-in for the Tencent Cloud Render SDK (com.tencent.tcr:tcrsdk, not served; its media engine is native).
package com.tencent.tcr.sdk.plugin.impl;

import com.tencent.tcr.sdk.api.VideoFrame;
import java.nio.ByteBuffer;

/** An I420 buffer of the bundled WebRTC under the SDK's VideoFrame API. */
public final class I420BufferImpl implements VideoFrame.I420Buffer {
    public final org.sylevan.VideoFrame.I420Buffer buffer;

    public I420BufferImpl(org.sylevan.VideoFrame.I420Buffer buffer) {
        this.buffer = buffer;
    }

    @Override public int getWidth() { return buffer.getWidth(); }
    @Override public int getHeight() { return buffer.getHeight(); }
    @Override public ByteBuffer getDataY() { return buffer.getDataY(); }
    @Override public ByteBuffer getDataU() { return buffer.getDataU(); }
    @Override public ByteBuffer getDataV() { return buffer.getDataV(); }
    @Override public int getStrideY() { return buffer.getStrideY(); }
    @Override public int getStrideU() { return buffer.getStrideU(); }
    @Override public int getStrideV() { return buffer.getStrideV(); }
    @Override public VideoFrame.I420Buffer toI420() { return new I420BufferImpl(buffer.toI420()); }
    @Override public void retain() { buffer.retain(); }
    @Override public void release() { buffer.release(); }
}
