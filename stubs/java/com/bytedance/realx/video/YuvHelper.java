// Stand-in for the YUV helper of VolcEngine RTC (com.volcengine:VolcEngineRTC, native): the same
// I420 copy, in Java.
package com.bytedance.realx.video;

import java.nio.ByteBuffer;

public class YuvHelper {
    /** Copies the three planes, row by row, into dst as packed I420 (Y, then U, then V). */
    public static void I420Copy(ByteBuffer srcY, int srcStrideY, ByteBuffer srcU, int srcStrideU,
            ByteBuffer srcV, int srcStrideV, ByteBuffer dst, int width, int height) {
        int cw = (width + 1) / 2, ch = (height + 1) / 2, pos = 0;
        pos = copy(srcY, srcStrideY, dst, pos, width, height);
        pos = copy(srcU, srcStrideU, dst, pos, cw, ch);
        copy(srcV, srcStrideV, dst, pos, cw, ch);
    }

    private static int copy(ByteBuffer src, int stride, ByteBuffer dst, int pos, int w, int h) {
        for (int r = 0; r < h; r++) for (int c = 0; c < w; c++) dst.put(pos++, src.get(r * stride + c));
        return pos;
    }
}
