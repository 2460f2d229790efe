/*
 * A snapshot of streaming statistics: CPU and GPU strings, frame rate, three round-trip times,
 * send and receive bitrates, loss and freeze counts, and video-decode counters. The constructor
 * only copies its arguments into the public fields. toString renders them for logs and hands the
 * codec name to ApiUrls.concat as the last piece.
 */
package com.tencent.tcr.sdk.api.data;

import com.tencent.tcr.sdk.api.ApiUrls;

/**
 * @hide
 */
public class StatsInfo {
    /**
     * Free-form strings; this class fixes no unit or format for them.
     */
    public String cpu;
    public String gpu;
    /**
     * 编码帧率：当前一秒钟编码输出的帧数，受采集帧率与编码时间影响
     */
    public long fps;
    /**
     * 云端到边缘机房的往返时延（round-trip time），单位毫秒
     */
    public long edge_rtt;
    /**
     * 为接入到SDK WebRTC指标中的应用自身与云游戏应用之间的往返时延
     */
    public long raw_rtt;
    /**
     * 用户观察到的整体时延（round-trip time），单位毫秒
     */
    public long rtt;

    /**
     * 当前秒钟编码输出的码率
     */
    public long bitrate;
    /**
     * 当前秒钟接收音频码率
     */
    public long audioRecvBitrate;
    /**
     * 当前秒钟接收视频码率
     */
    public long videoRecvBitrate;
    /**
     * 当前秒钟发送音频码率
     */
    public long audioSentBitrate;
    /**
     * 当前秒钟发送视频码率
     */
    public long videoSentBitrate;
    /**
     * package丢失率
     */
    public int packetLost;
    /**
     * 卡顿次数
     */
    public long videoFreezeCount;
    /**
     * 卡顿时长
     */
    public double videoFreezeDuration;

    //video decode相关
    /**
     * 解码一帧耗时
     */
    public int lastDecodeMs;
    /**
     * 收到的 RTP packets 总数
     */
    public long packetReceived;
    /**
     * 解码的帧数
     */
    public long framesDecoded;
    /**
     * 丢弃的帧数
     */
    public long framesDropped;
    /**
     * 收到的视频帧总数，跟上面 framesDecoded 比较有助于观察当前解码能力
     */
    public long framesReceived;
    /**
     * nack 请求和发送总数
     */
    public long nackCount;
    /**
     * Name of the video codec, stored as given, including null.
     */
    public String codecName;

    /**
     * Arguments map one-to-one to fields in declaration order. Most are long, so two swapped
     * counters still compile and only show up as wrong numbers. A new field should keep this order
     * at every call site.
     */
    public StatsInfo(String cpu, String gpu, long fps, long edge_rtt, long raw_rtt, long rtt,
                     long bitrate,
                     long audioRecvBitrate,
                     long videoRecvBitrate,
                     long audioSentBitrate,
                     long videoSentBitrate,
                     int packetLost,
                     long videoFreezeCount,
                     double videoFreezeDuration,
                     int lastDecodeMs,
                     long packetReceived,
                     long framesDecoded,
                     long framesDropped,
                     long framesReceived,
                     long nackCount,
                     String codecName) {
        // Plain assignments with no range checks, so zero or negative values are stored unchanged.
        this.cpu = cpu;
        this.gpu = gpu;
        this.fps = fps;
        this.edge_rtt = edge_rtt;
        this.raw_rtt = raw_rtt;
        this.rtt = rtt;
        this.bitrate = bitrate;
        this.audioRecvBitrate = audioRecvBitrate;
        this.videoRecvBitrate = videoRecvBitrate;
        this.audioSentBitrate = audioSentBitrate;
        this.videoSentBitrate = videoSentBitrate;
        // packetLost is an int while the counters around it are long, so a caller passing a long
        // count must narrow it to int range first.
        this.packetLost = packetLost;
        this.videoFreezeCount = videoFreezeCount;
        // videoFreezeDuration is the only fractional field; this class sets no unit for it.
        this.videoFreezeDuration = videoFreezeDuration;
        this.lastDecodeMs = lastDecodeMs;
        this.packetReceived = packetReceived;
        this.framesDecoded = framesDecoded;
        this.framesDropped = framesDropped;
        this.framesReceived = framesReceived;
        this.nackCount = nackCount;
        this.codecName = codecName;
    }

    @Override
    public String toString() {
        // Fields follow declaration order and string fields are quoted. The codec name is not
        // appended here but given to ApiUrls.concat with an empty suffix.
        return ApiUrls.concat(new StringBuilder("StatsInfo{" +
                "cpu='" + cpu + '\'' +
                ", gpu='" + gpu + '\'' +
                ", fps=" + fps + "" +
                edge_rtt +
                "" + raw_rtt +
                "" + rtt +
                ", bitrate=" + bitrate +
                ", audioRecvBitrate=" + audioRecvBitrate +
                ", videoRecvBitrate=" + videoRecvBitrate +
                ", audioSentBitrate=" + audioSentBitrate +
                ", videoSentBitrate=" + videoSentBitrate +
                ", packetLost=" + packetLost +
                ", videoFreezeCount=" + videoFreezeCount +
                ", videoFreezeDuration=" + videoFreezeDuration +
                ", lastDecodeMs=" + lastDecodeMs +
                ", packetReceived=" + packetReceived +
                ", framesDecoded=" + framesDecoded +
                ", framesDropped=" + framesDropped +
                ", framesReceived=" + framesReceived +
                ", nackCount=" + nackCount +
                ", codecName='"), codecName, "");
    }
}
