// Stand-in for org.sylevan, the package-renamed WebRTC inside the Tencent Cloud Render SDK (not served, native).
package org.sylevan;

import java.nio.ByteBuffer;

/** An I420 buffer over caller-owned planes (WebRTC's JavaI420Buffer under this package's name). */
public class JavaI420Buffer implements org.webrtc.VideoFrame.I420Buffer {
    private final org.webrtc.JavaI420Buffer buffer;

    private JavaI420Buffer(org.webrtc.JavaI420Buffer buffer) {
        this.buffer = buffer;
    }

    public static JavaI420Buffer wrap(int width, int height, ByteBuffer dataY, int strideY, ByteBuffer dataU, int strideU,
            ByteBuffer dataV, int strideV, Runnable releaseCallback) {
        return new JavaI420Buffer(org.webrtc.JavaI420Buffer.wrap(width, height, dataY, strideY, dataU, strideU, dataV, strideV, releaseCallback));
    }

    @Override public int getWidth() { return buffer.getWidth(); }
    @Override public int getHeight() { return buffer.getHeight(); }
    @Override public ByteBuffer getDataY() { return buffer.getDataY(); }
    @Override public ByteBuffer getDataU() { return buffer.getDataU(); }
    @Override public ByteBuffer getDataV() { return buffer.getDataV(); }
    @Override public int getStrideY() { return buffer.getStrideY(); }
    @Override public int getStrideU() { return buffer.getStrideU(); }
    @Override public int getStrideV() { return buffer.getStrideV(); }
    /**
     * toI420 returns the wrapped org.webrtc buffer, not this wrapper, whereas WebRTC's
     * JavaI420Buffer retains itself and returns itself.
     */
    @Override public org.webrtc.VideoFrame.I420Buffer toI420() { return buffer.toI420(); }
    @Override public void retain() { buffer.retain(); }
    @Override public void release() { buffer.release(); }

    @Override
    public org.webrtc.VideoFrame.Buffer cropAndScale(int cropX, int cropY, int cropWidth, int cropHeight, int scaleWidth, int scaleHeight) {
        return buffer.cropAndScale(cropX, cropY, cropWidth, cropHeight, scaleWidth, scaleHeight);
    }
}
