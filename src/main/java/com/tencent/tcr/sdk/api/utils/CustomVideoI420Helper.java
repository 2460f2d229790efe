package com.tencent.tcr.sdk.api.utils;

import com.tencent.tcr.sdk.api.VideoFrame;
import com.tencent.tcr.sdk.plugin.impl.VideoFrameImpl;

import java.nio.ByteBuffer;

import org.sylevan.JavaI420Buffer;

/**
 * WebRTC内部视频帧的工具类
 */
public class CustomVideoI420Helper {
    /**
     * 由I420数据构建自定义视频帧
     *
     * @param yPlane       Y分量数据
     * @param uPlane       U分量数据
     * @param vPlane       V分量数据
     * @param videoWidth   视频的宽
     * @param videoHeight  视频的高
     * @param rotationDeg  旋转角度
     * @param timestampNs  时间戳
     * @param releaseRunnable 数据使用完成后的回调，可以用于释放
     * @return 构建的视频帧
     */
    public static VideoFrame buildFrame(ByteBuffer yPlane, ByteBuffer uPlane, ByteBuffer vPlane, int videoWidth,
                                        int videoHeight, int rotationDeg, long timestampNs, Runnable releaseRunnable) {
        JavaI420Buffer buffer = JavaI420Buffer.wrap(videoWidth, videoHeight,
                yPlane, videoWidth,
                uPlane, videoWidth / 2,
                vPlane, videoWidth / 2,
                releaseRunnable);
        org.sylevan.VideoFrame frame = new org.sylevan.VideoFrame(buffer, rotationDeg, timestampNs);
        return new VideoFrameImpl(frame);
    }
}
