// Stand-in for VolcEngine RTC (com.volcengine:VolcEngineRTC, vendor repository only, native engine).
package com.ss.bytertc.engine.handler;

import com.ss.bytertc.engine.UserInfo;
import com.ss.bytertc.engine.type.MediaStreamType;
import com.ss.bytertc.engine.type.NetworkQualityStats;
import com.ss.bytertc.engine.type.RTCRoomStats;
import com.ss.bytertc.engine.type.StreamRemoveReason;
import java.nio.ByteBuffer;

public abstract class IRTCRoomEventHandler {
    public void onRoomStateChanged(String roomId, String uid, int state, String extraInfo) {}
    public void onStreamStateChanged(String roomId, String uid, int state, String extraInfo) {}
    public void onLeaveRoom(RTCRoomStats stats) {}
    public void onUserJoined(UserInfo userInfo, int elapsed) {}
    public void onUserLeave(String uid, int reason) {}
    public void onUserPublishStream(String uid, MediaStreamType type) {}
    public void onUserUnpublishStream(String uid, MediaStreamType type, StreamRemoveReason reason) {}
    public void onRoomMessageReceived(String uid, String message) {}
    public void onUserMessageReceived(String uid, String message) {}
    public void onUserBinaryMessageReceived(String uid, ByteBuffer message) {}
    public void onRoomMessageSendResult(long msgid, int error) {}
    public void onUserMessageSendResult(long msgid, int error) {}
    public void onTokenWillExpire() {}
    public void onNetworkQuality(NetworkQualityStats localQuality, NetworkQualityStats[] remoteQualities) {}
}
