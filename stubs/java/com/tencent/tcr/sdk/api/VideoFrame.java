// Stand-in for the Tencent Cloud Render SDK (com.tencent.tcr:tcrsdk, not served; its media engine is native).
package com.tencent.tcr.sdk.api;

import android.graphics.Matrix;
import java.nio.ByteBuffer;

public interface VideoFrame {
    interface Buffer {
        I420Buffer toI420();

        void retain();

        void release();
    }

    interface I420Buffer extends Buffer {
        int getWidth();

        int getHeight();

        ByteBuffer getDataY();

        ByteBuffer getDataU();

        ByteBuffer getDataV();

        int getStrideY();

        int getStrideU();

        int getStrideV();
    }

    interface TextureBuffer extends Buffer {
        int getTextureID();

        Matrix getTransformMatrix();
    }

    Buffer getBuffer();

    int getWidth();

    int getHeight();

    int getRotation();

    long getTimestampNs();

    void retain();

    void release();
}
