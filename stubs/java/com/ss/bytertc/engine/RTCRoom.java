// Stand-in for VolcEngine RTC (com.volcengine:VolcEngineRTC, vendor repository only, native engine).
// A room without a media server: joining succeeds at once (state 0) and messages are accepted;
// no remote user or stream ever appears.
package com.ss.bytertc.engine;

import android.os.Handler;
import android.os.Looper;
import com.ss.bytertc.engine.handler.IRTCRoomEventHandler;
import com.ss.bytertc.engine.type.MediaStreamType;
import com.ss.bytertc.engine.type.MessageConfig;
import com.ss.bytertc.engine.type.PauseResumeControlMediaType;
import com.ss.bytertc.engine.type.RTCRoomStats;
import java.util.concurrent.atomic.AtomicLong;

public class RTCRoom {
    private final String roomId;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final AtomicLong messageIds = new AtomicLong();
    private volatile IRTCRoomEventHandler handler;
    private volatile String token;
    private volatile boolean joined;

    RTCRoom(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRTCRoomEventHandler(IRTCRoomEventHandler handler) {
        this.handler = handler;
    }

    public int joinRoom(String token, UserInfo userInfo, RTCRoomConfig config) {
        if (token == null || userInfo == null) return -1;
        this.token = token;
        joined = true;
        main.post(() -> {
            IRTCRoomEventHandler h = handler;
            if (h != null) h.onRoomStateChanged(roomId, userInfo.uid, 0, "{}");
        });
        return 0;
    }

    public void updateToken(String token) {
        this.token = token;
    }

    public int leaveRoom() {
        if (!joined) return 0;
        joined = false;
        main.post(() -> {
            IRTCRoomEventHandler h = handler;
            if (h != null) h.onLeaveRoom(new RTCRoomStats());
        });
        return 0;
    }

    public void destroy() {
        joined = false;
        handler = null;
    }

    public int publishStream(MediaStreamType type) {
        return joined ? 0 : -1;
    }

    public int unpublishStream(MediaStreamType type) {
        return joined ? 0 : -1;
    }

    public int pauseAllSubscribedStream(PauseResumeControlMediaType type) {
        return 0;
    }

    public int resumeAllSubscribedStream(PauseResumeControlMediaType type) {
        return 0;
    }

    /**
     * Returns a rising id but never reports the send result; the VolcEngine SDK later reports it
     * through onRoomMessageSendResult or onUserMessageSendResult with that id.
     */
    public long sendRoomMessage(String message) {
        return joined ? messageIds.incrementAndGet() : -1;
    }

    public long sendUserMessage(String userId, String message, MessageConfig config) {
        return joined ? messageIds.incrementAndGet() : -1;
    }
}
