// Stand-in for VolcEngine RTC (com.volcengine:VolcEngineRTC, vendor repository only, native engine).
package com.ss.bytertc.engine.video;

import java.nio.ByteBuffer;

/** An I420 frame: plane 0 is Y, 1 is U, 2 is V. */
public class VideoFrame {
    private final int width;
    private final int height;
    private final ByteBuffer[] planes;
    private final int[] strides;

    public VideoFrame(int width, int height, ByteBuffer[] planes, int[] strides) {
        this.width = width;
        this.height = height;
        this.planes = planes;
        this.strides = strides;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public ByteBuffer getPlaneData(int plane) {
        return planes[plane];
    }

    public int getPlaneStride(int plane) {
        return strides[plane];
    }
}
