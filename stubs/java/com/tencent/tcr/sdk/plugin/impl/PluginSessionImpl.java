// Stand-in for the Tencent Cloud Render SDK (com.tencent.tcr:tcrsdk, not served; its media engine is native).
// The session of the SDK without a media engine or cloud peer: it keeps what the app sets, reports
// itself connected once started, and accepts input and channel messages without a peer to deliver
// them to.
package com.tencent.tcr.sdk.plugin.impl;

import android.os.Handler;
import android.os.Looper;
import com.tencent.component.utils.LogUtils;
import com.tencent.tcr.sdk.api.AsyncCallback;
import com.tencent.tcr.sdk.api.AudioSink;
import com.tencent.tcr.sdk.api.CustomDataChannel;
import com.tencent.tcr.sdk.api.Gamepad;
import com.tencent.tcr.sdk.api.Keyboard;
import com.tencent.tcr.sdk.api.LoginHelper;
import com.tencent.tcr.sdk.api.MotionSensor;
import com.tencent.tcr.sdk.api.Mouse;
import com.tencent.tcr.sdk.api.TcrSession;
import com.tencent.tcr.sdk.api.TcrSessionConfig;
import com.tencent.tcr.sdk.api.TouchScreen;
import com.tencent.tcr.sdk.api.VideoFrame;
import com.tencent.tcr.sdk.api.VideoSink;
import com.tencent.tcr.sdk.api.data.MultiUser;
import com.tencent.tcr.sdk.api.data.RemoteDesktopInfo;
import com.tencent.tcr.sdk.hide.SessionBase;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

public class PluginSessionImpl implements SessionBase, Mouse {
    private static final String TAG = "TcrSessionImpl";

    /** The session's control channel to the cloud device. */
    public static final class DataChannel {
        private volatile boolean open;

        public boolean send(String label, String message) {
            LogUtils.d(TAG, "channel " + label + " <- " + message);
            return open;
        }
    }

    public final Vector<TcrSession.Observer> observers = new Vector<>();
    public final DataChannel dataChannel = new DataChannel();
    public volatile RemoteDesktopInfo remoteDesktopInfo = new RemoteDesktopInfo();
    public volatile boolean playFlag;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String requestId = UUID.randomUUID().toString();
    private final String monetVersion;
    private volatile VideoSink videoSink;
    private volatile AudioSink audioSink;
    private volatile boolean disableCloudInput;
    private volatile boolean released;

    public PluginSessionImpl(TcrSessionConfig config, String monetVersion) {
        this.monetVersion = monetVersion;
        if (config.observer != null) observers.add(config.observer);
    }

    public void registerObserver(TcrSession.Observer observer) {
        if (!observers.contains(observer)) observers.add(observer);
    }

    private void emit(Event event, Object data) {
        main.post(() -> {
            for (TcrSession.Observer o : observers.toArray(new TcrSession.Observer[0])) o.onEvent(event, data);
        });
    }

    public boolean isChannelOpen() {
        return dataChannel.open;
    }

    /** Starts the session on [serverSession] (through [proxyAddress] with [token] when given). */
    public boolean start(String serverSession, String proxyAddress, String token, boolean fromAccess) {
        if (released || serverSession == null || serverSession.isEmpty()) return false;
        playFlag = true;
        dataChannel.open = true;
        // In this stub STATE_CONNECTED is posted at once and no connection is made, unlike the
        // SDK, which reports it only after its link to the cloud is up.
        emit(Event.STATE_CONNECTED, null);
        return true;
    }

    public void onAccessFailed(int code, String msg) {
        LogUtils.e(TAG, "access failed code=" + code + " msg=" + msg);
        emit(Event.STATE_CLOSED, msg);
    }

    @Override public boolean start(String reconnectTicket) { return start(reconnectTicket, null, null, false); }
    @Override public String getRequestId() { return requestId; }
    @Override public void setVideoSink(VideoSink videoSink) { this.videoSink = videoSink; }
    @Override public void setAudioSink(AudioSink audioSink) { this.audioSink = audioSink; }
    /**
     * Pausing and resuming the stream and the audio and video settings below are ignored in this
     * stub, unlike the SDK, which applies them to the media stream.
     */
    @Override public void pauseStreaming() { }
    @Override public void resumeStreaming() { }
    @Override public void pauseStreaming(String observer) { }
    @Override public void resumeStreaming(String observer) { }
    @Override public void setRemoteAudioPlayProfile(float volume) { }
    @Override public void setEnableAudioPlaying(boolean enable) { }
    @Override public void setEnableLocalAudio(boolean enable) { }
    @Override public void setEnableLocalVideo(boolean enable) { }
    @Override public void setLocalVideoProfile(int w, int h, int frameRate, int bps, int contentType, boolean enableBFrame) { }

    @Override
    public void setRemoteVideoProfile(int preset, int fps, int bps, AsyncCallback<String> proc) {
        // In this stub this succeeds at once with "{}" and nothing is sent, unlike the SDK, which
        // sends the profile to the cloud and passes on its reply.
        if (proc != null) proc.onSuccess("{}");
    }

    @Override
    public void setRemoteVideoProfile(int w, int h, int fps, int bps, int rotation, AsyncCallback<String> proc) {
        if (proc != null) proc.onSuccess("{}");
    }

    @Override public void syncRoomInfo() { }
    @Override public void preserveApps(List<String> packageNames) { }
    @Override public void keepAppInForeground(String appName) { }
    @Override public void disableForegroundApp() { }
    @Override public boolean access(List<String> userIds, boolean choice) { return !released && userIds != null && !userIds.isEmpty(); }

    @Override
    public void requestChangeSeat(String roleOid, MultiUser.Role roleType, int seatId, AsyncCallback<Void> proc) {
        // In this stub this fails at once with 100010 "timeout" and nothing is sent, unlike the
        // SDK, which sends the request to the cloud and reports its answer.
        if (proc != null) proc.onFailure(100010, "timeout");
    }

    @Override
    public void changeSeat(String roleOid, MultiUser.Role roleType, int seatId, AsyncCallback<Void> proc) {
        if (proc != null) proc.onFailure(100010, "timeout");
    }

    @Override
    public void setMicMute(String oid, int mode, AsyncCallback<Void> proc) {
        if (proc != null) proc.onFailure(100010, "timeout");
    }

    @Override
    public CustomDataChannel createCustomDataChannel(int channelId, CustomDataChannel.Observer observer) {
        return createCustomDataChannel(channelId, "", observer);
    }

    @Override
    public CustomDataChannel createCustomDataChannel(int channelId, String label, CustomDataChannel.Observer observer) {
        CustomDataChannelImpl channel = new CustomDataChannelImpl(channelId, label, observer);
        if (playFlag) main.post(() -> observer.onConnected(channelId));
        return channel;
    }

    @Override public LoginHelper getLoginHelper() { return null; }
    @Override public void setDisableCloudInput(boolean disableCloudInput) { this.disableCloudInput = disableCloudInput; }

    @Override
    public void release() {
        released = true;
        playFlag = false;
        dataChannel.open = false;
        TcrSdkPlugin.getInstance().clearTcrSession();
        emit(Event.STATE_CLOSED, null);
    }

    @Override public void sendCustomVideo(VideoFrame videoFrame) { }
    @Override public void sendCustomAudioData(ByteBuffer audioData, long timestamp) { }
    @Override public void pasteText(String text) { }
    @Override public void inputText(String text, boolean toUI, int isSecureKeyboard) { }
    @Override public void distributeApp(String appName) { }
    @Override public void setRemoteDesktopResolution(int width, int height) { }
    @Override public void restartCloudApp() { }
    @Override public Mouse getMouse() { return this; }
    /**
     * Keyboard, gamepad, touch screen and motion sensor are null in this stub, unlike the SDK,
     * which returns objects that send that input to the cloud.
     */
    @Override public Keyboard getKeyboard() { return null; }
    @Override public Gamepad getGamepad() { return null; }
    @Override public TouchScreen getTouchScreen() { return null; }
    @Override public MotionSensor getMotionSensor() { return null; }

    @Override public void onMouseKey(KeyType key, boolean isDown) { }
    @Override public void onMouseMoveTo(int x, int y) { }
    @Override public void onMouseDeltaMove(int deltaX, int deltaY) { }
    @Override public void onMouseScroll(float deltaScroll) { }
    @Override public void setMouseCursorStyle(CursorStyle cursorStyle) { }
}
