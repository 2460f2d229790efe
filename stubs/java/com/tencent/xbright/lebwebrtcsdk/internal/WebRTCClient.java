// Stand-in for the Tencent LEB WebRTC player SDK (com.tencent.xbright.lebwebrtcsdk, vendor AAR, native WebRTC).
// The player's peer: without the native WebRTC it stays at the start of signalling and delivers no
// frames.
package com.tencent.xbright.lebwebrtcsdk.internal;

import com.tencent.xbright.lebwebrtcsdk.LEBWebRTCEvents;
import com.tencent.xbright.lebwebrtcsdk.LEBWebRTCParameters;
import org.sylevan.EglBase;
import org.sylevan.VideoSink;

public class WebRTCClient {
    public volatile LEBWebRTCEvents.ConnectionState connectionState = LEBWebRTCEvents.ConnectionState.STATE_BEGIN;
    private final LEBWebRTCParameters parameters;
    private final VideoSink sink;
    private final LEBWebRTCEvents events;
    private volatile double volume;
    private volatile boolean muted;
    private volatile String remoteSdp;
    private volatile long firstFrameDelayMs = -1;

    public WebRTCClient(LEBWebRTCParameters parameters, VideoSink sink, EglBase eglBase, LEBWebRTCEvents events) {
        this.parameters = parameters;
        this.sink = sink;
        this.events = events;
        this.volume = parameters.getDefaultVolume();
    }

    public void start() {
        connectionState = LEBWebRTCEvents.ConnectionState.STATE_BEGIN;
    }

    public void stop() {
        connectionState = LEBWebRTCEvents.ConnectionState.STATE_BEGIN;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    public void setRemoteSdp(String sdp) {
        remoteSdp = sdp;
    }

    public void reportFirstFrameDelay(long delayMs) {
        firstFrameDelayMs = delayMs;
    }

    public void onStats(int videoFrameCnt, int totalVideoFrameCnt, float fps, long videoBytes, long frozenCount) {
    }
}
