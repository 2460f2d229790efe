/*
 * Tracks WebRTC negotiation progress as volatile flags plus timestamps. onSetSdp clears the flags
 * for a fresh connection but keeps them on a rejoin, and stamps setSdpTime in both cases.
 */
package com.tencent.tcr.sdk.plugin.impl;

import com.tencent.component.utils.LogUtils;

/**
 * SDP状态
 */
public final class SdpState {
    public volatile boolean iceReady;
    public volatile boolean answerReceived;
    public volatile boolean dtlsReady;
    public volatile boolean mediaReady;
    public volatile boolean renegotiated;

    /**
     * setSdp时间戳
     */
    public volatile long setSdpTime = 0;

    public volatile long startTime = 0;

    public final void onSetSdp(boolean rejoin) {
        // 不是断线重连，重置状态
        if (!rejoin) {
            answerReceived = false;
            iceReady = false;
            dtlsReady = false;
            mediaReady = false;
            renegotiated = false;
        }
        // setSdpTime is updated on both paths, so timing after a rejoin starts from the new setSdp
        // call.
        setSdpTime = System.currentTimeMillis();
        LogUtils.d("TimeCost", "onSetSdp() isReconnect=" + rejoin + " mSetSdpTime=" + setSdpTime);
    }
}
