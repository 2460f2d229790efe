/*
 * Adapts the underlying video library's texture buffer to the SDK's VideoFrame.TextureBuffer by
 * forwarding every call to the wrapped buffer, so retain and release act on that buffer itself.
 */
package com.tencent.tcr.sdk.plugin.impl;

import android.graphics.Matrix;

import com.tencent.tcr.sdk.api.VideoFrame;

public final class TextureBufferImpl implements VideoFrame.TextureBuffer {
    public final org.sylevan.VideoFrame.TextureBuffer buffer;

    public TextureBufferImpl(VideoFrameImpl videoFrame, org.sylevan.VideoFrame.TextureBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public int getTextureID() {
        return buffer.getTextureId();
    }

    @Override
    public Matrix getTransformMatrix() {
        return buffer.getTransformMatrix();
    }

    @Override
    public void release() {
        buffer.release();
    }

    @Override
    public void retain() {
        buffer.retain();
    }

    @Override
    public VideoFrame.I420Buffer toI420() {
        // Each call converts anew and wraps the result in a fresh I420BufferImpl; nothing is
        // cached here.
        return new I420BufferImpl(buffer.toI420());
    }
}
