/*
 * Wraps a frame from the underlying video library as an SDK VideoFrame, choosing the buffer
 * wrapper once at construction and forwarding rotation, timestamp, retain and release to the
 * wrapped frame.
 */
package com.tencent.tcr.sdk.plugin.impl;

import com.tencent.tcr.sdk.api.VideoFrame;

public final class VideoFrameImpl implements VideoFrame {
    public final org.sylevan.VideoFrame frame;
    public final Buffer buffer;

    public VideoFrameImpl(org.sylevan.VideoFrame frame) {
        this.frame = frame;
        // Any buffer that is not a texture buffer is cast to I420Buffer, so another buffer type
        // throws ClassCastException here. Width and height, by contrast, are read from the frame's
        // buffer on every call.
        if (frame.getBuffer() instanceof org.sylevan.VideoFrame.TextureBuffer) {
            buffer = new TextureBufferImpl(this, (org.sylevan.VideoFrame.TextureBuffer) frame.getBuffer());
        } else {
            buffer = new I420BufferImpl((org.sylevan.VideoFrame.I420Buffer) frame.getBuffer());
        }
    }

    @Override
    public Buffer getBuffer() {
        return buffer;
    }

    @Override
    public int getHeight() {
        return frame.getBuffer().getHeight();
    }

    @Override
    public int getRotation() {
        return frame.getRotation();
    }

    @Override
    public long getTimestampNs() {
        return frame.getTimestampNs();
    }

    @Override
    public int getWidth() {
        return frame.getBuffer().getWidth();
    }

    @Override
    public void release() {
        frame.release();
    }

    @Override
    public void retain() {
        frame.retain();
    }
}
