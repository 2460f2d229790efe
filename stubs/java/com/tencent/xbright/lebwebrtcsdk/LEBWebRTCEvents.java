// Stand-in for the Tencent LEB WebRTC player SDK (com.tencent.xbright.lebwebrtcsdk, vendor AAR, native WebRTC).
package com.tencent.xbright.lebwebrtcsdk;

public interface LEBWebRTCEvents {
    enum ConnectionState { STATE_BEGIN, STATE_OFFER_CREATED, STATE_ICE_COMPLETED, STATE_WEBRTC_CONNECTED, STATE_FIRST_FRAME_RENDERED, STATE_WEBRTC_TIMEOUT }

    void onEventFirstFrameRendered();

    void onEventResolutionChanged(int width, int height);

    void onEventFrozenUpdated(boolean isFrozen);

    void onEventConnectFailed(ConnectionState state);
}
