// Stand-in for WebRTC's YuvHelper, whose copies run in the native library: the same I420 copy in Java.
package org.webrtc;

import java.nio.ByteBuffer;

public class YuvHelper {
    /** Copies the three planes, row by row, into [dst] as packed I420 (Y, then U, then V). */
    public static void I420Copy(ByteBuffer srcY, int srcStrideY, ByteBuffer srcU, int srcStrideU,
            ByteBuffer srcV, int srcStrideV, ByteBuffer dst, int width, int height) {
        int chromaWidth = (width + 1) / 2;
        int chromaHeight = (height + 1) / 2;
        int pos = 0;
        pos = copyPlane(srcY, srcStrideY, dst, pos, width, height);
        pos = copyPlane(srcU, srcStrideU, dst, pos, chromaWidth, chromaHeight);
        copyPlane(srcV, srcStrideV, dst, pos, chromaWidth, chromaHeight);
    }

    private static int copyPlane(ByteBuffer src, int stride, ByteBuffer dst, int pos, int width, int height) {
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) dst.put(pos++, src.get(row * stride + col));
        }
        return pos;
    }
}
