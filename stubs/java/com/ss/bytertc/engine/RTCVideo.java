// Stand-in for VolcEngine RTC (com.volcengine:VolcEngineRTC, vendor repository only, native engine).
// One engine per process that makes rooms and keeps the settings given to it; it has no camera,
// microphone or remote media.
package com.ss.bytertc.engine;

import android.content.Context;
import com.ss.bytertc.engine.data.AudioFormat;
import com.ss.bytertc.engine.data.AudioFrameCallbackMethod;
import com.ss.bytertc.engine.data.CameraId;
import com.ss.bytertc.engine.data.RemoteStreamKey;
import com.ss.bytertc.engine.data.StreamIndex;
import com.ss.bytertc.engine.data.VideoOrientation;
import com.ss.bytertc.engine.data.VideoSourceType;
import com.ss.bytertc.engine.handler.IRTCVideoEventHandler;
import com.ss.bytertc.engine.mediaio.IRemoteEncodedVideoFrameObserver;
import com.ss.bytertc.engine.type.AudioScenarioType;
import com.ss.bytertc.engine.video.IVideoSink;
import com.ss.bytertc.engine.video.RemoteVideoSinkConfig;
import com.ss.bytertc.engine.video.VideoDecoderConfig;
import org.json.JSONObject;

public class RTCVideo {
    private static RTCVideo instance;
    private final String appId;
    /**
     * Kept but never called, so no error, connection or remote-frame event arrives, whereas the
     * SDK reports these through it.
     */
    private final IRTCVideoEventHandler handler;
    private VideoEncoderConfig encoderConfig;
    private boolean videoCapturing;
    private boolean audioCapturing;

    private RTCVideo(String appId, IRTCVideoEventHandler handler) {
        this.appId = appId;
        this.handler = handler;
    }

    public static synchronized RTCVideo createRTCVideo(Context context, String appId, IRTCVideoEventHandler handler, Object eglContext, JSONObject parameters) {
        if (instance == null) instance = new RTCVideo(appId, handler);
        return instance;
    }

    public static synchronized void destroyRTCVideo() {
        instance = null;
    }

    public RTCRoom createRTCRoom(String roomId) {
        return new RTCRoom(roomId);
    }

    public int setVideoEncoderConfig(VideoEncoderConfig config) {
        encoderConfig = config;
        return 0;
    }

    public int setAudioScenario(AudioScenarioType scenario) {
        return 0;
    }

    public int enableAudioFrameCallback(AudioFrameCallbackMethod method, AudioFormat format) {
        return 0;
    }

    /**
     * The observer is dropped and gets no audio frames, which the SDK would deliver to it.
     */
    public int registerAudioFrameObserver(IAudioFrameObserver observer) {
        return 0;
    }

    public int registerRemoteEncodedVideoFrameObserver(IRemoteEncodedVideoFrameObserver observer) {
        return 0;
    }

    /**
     * The sink is dropped; the SDK hands it decoded remote video frames.
     */
    public int setRemoteVideoRender(RemoteStreamKey key, IVideoSink sink, RemoteVideoSinkConfig config) {
        return 0;
    }

    public int setRemoteVideoCanvas(RemoteStreamKey key, VideoCanvas canvas) {
        return 0;
    }

    public int setVideoDecoderConfig(RemoteStreamKey key, VideoDecoderConfig config) {
        return 0;
    }

    public int setVideoOrientation(VideoOrientation orientation) {
        return 0;
    }

    public int setVideoSourceType(StreamIndex index, VideoSourceType type) {
        return 0;
    }

    public int startVideoCapture() {
        videoCapturing = true;
        return 0;
    }

    public int stopVideoCapture() {
        videoCapturing = false;
        return 0;
    }

    public int startAudioCapture() {
        audioCapturing = true;
        return 0;
    }

    public int stopAudioCapture() {
        audioCapturing = false;
        return 0;
    }

    public int switchCamera(CameraId cameraId) {
        return 0;
    }
}
