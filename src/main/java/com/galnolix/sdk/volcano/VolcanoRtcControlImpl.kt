/*
 * Wraps an RTC engine and one or two rooms behind the cloud control interface, turning each
 * control call into engine or room calls. initRoom must run first to supply the engine, the main
 * room and the ids. setMultiRoom can add a second room that gets the same publish, message and
 * leave calls as the main room. Pausing, resuming and muting subscriptions act on the main room
 * only. An integer state follows these changes: pause, resumePlay and stop set it directly, and
 * the mute methods step it through fixed transition tables.
 */
package com.galnolix.sdk.volcano

import com.belbelio.armcloudsdk.innerapi.IRtcCloudControlManager
import com.galnolix.sdk.util.TLog
import com.ss.bytertc.engine.RTCRoom
import com.ss.bytertc.engine.RTCVideo
import com.ss.bytertc.engine.data.CameraId
import com.ss.bytertc.engine.data.RemoteStreamKey
import com.ss.bytertc.engine.data.StreamIndex
import com.ss.bytertc.engine.data.VideoOrientation
import com.ss.bytertc.engine.data.VideoSourceType
import com.ss.bytertc.engine.type.MediaStreamType
import com.ss.bytertc.engine.type.MessageConfig
import com.ss.bytertc.engine.type.PauseResumeControlMediaType
import com.ss.bytertc.engine.video.VideoDecoderConfig

class VolcanoRtcControlImpl : IRtcCloudControlManager {

    companion object {
        const val TAG = "VolcanoRtcControlImpl"
    }

    /**
     * Main room; every null-safe call on it does nothing until initRoom supplies a non-null room.
     */
    private var room: RTCRoom? = null
    /**
     * Optional second room used by the publish, message and stop paths; it stays null unless
     * setMultiRoom is called.
     */
    private var multiRoom: RTCRoom? = null
    private var userId: String = ""
    private var roomId: String = ""
    private var rtcVideo: RTCVideo? = null
    /**
     * Starts at 1 and getState returns it unchanged; pause sets 2, resumePlay 3, stop 8, and the
     * mute methods remap it.
     */
    private var state: Int = 1

    /**
     * Replaces all four fields at once; roomId and userId later form the remote stream key in
     * videoCapture.
     */
    fun initRoom(rtcRoom: RTCRoom?, rtcVideo: RTCVideo, userId: String, roomId: String) {
        this.room = rtcRoom
        this.rtcVideo = rtcVideo
        this.userId = userId
        this.roomId = roomId
    }

    fun setMultiRoom(rtcRoom: RTCRoom) {
        this.multiRoom = rtcRoom
    }

    override fun audioCapture(isCapture: Boolean) {
        if (isCapture) {
            rtcVideo?.startAudioCapture()
        } else {
            rtcVideo?.stopAudioCapture()
        }
    }

    override fun getState(): Int {
        return state
    }

    override fun muteAudio(isMute: Boolean) {
        if (isMute) {
            room?.pauseAllSubscribedStream(PauseResumeControlMediaType.AUDIO)
        } else {
            room?.resumeAllSubscribedStream(PauseResumeControlMediaType.AUDIO)
        }
        // Next stream state after muting or unmuting audio; unknown states fall back to 1
        when (state) {
            1 -> state = if (isMute) 1 else 6
            2 -> state = if (isMute) 2 else 6
            3 -> state = if (isMute) 7 else 3
            6 -> state = if (isMute) 2 else 6
            7 -> state = if (isMute) 7 else 3
            else -> state = 1
        }
    }

    override fun muteVideo(isMute: Boolean) {
        if (isMute) {
            room?.pauseAllSubscribedStream(PauseResumeControlMediaType.VIDEO)
        } else {
            room?.resumeAllSubscribedStream(PauseResumeControlMediaType.VIDEO)
        }
        // Next stream state after muting or unmuting video; unknown states fall back to 1
        when (state) {
            1 -> state = if (isMute) 1 else 7
            2 -> state = if (isMute) 2 else 7
            3 -> state = if (isMute) 6 else 3
            6 -> state = if (isMute) 6 else 3
            7 -> state = if (isMute) 2 else 7
            else -> state = 1
        }
    }

    /**
     * Pauses audio and video of all main-room subscriptions and sets state to 2, whatever its
     * previous value.
     */
    override fun pause() {
        room?.pauseAllSubscribedStream(PauseResumeControlMediaType.AUDIO_AND_VIDEO)
        this.state = 2
    }

    /**
     * Each publish method acts on both rooms, so a room added with setMultiRoom publishes and
     * unpublishes in step with the main room.
     */
    override fun publishAudioAndVideoStream(isPush: Boolean) {
        if (isPush) {
            room?.publishStream(MediaStreamType.RTC_MEDIA_STREAM_TYPE_BOTH)
            multiRoom?.publishStream(MediaStreamType.RTC_MEDIA_STREAM_TYPE_BOTH)
        } else {
            room?.unpublishStream(MediaStreamType.RTC_MEDIA_STREAM_TYPE_BOTH)
            multiRoom?.unpublishStream(MediaStreamType.RTC_MEDIA_STREAM_TYPE_BOTH)
        }
    }

    override fun publishAudioStream(isPush: Boolean) {
        if (isPush) {
            room?.publishStream(MediaStreamType.RTC_MEDIA_STREAM_TYPE_AUDIO)
            multiRoom?.publishStream(MediaStreamType.RTC_MEDIA_STREAM_TYPE_AUDIO)
        } else {
            room?.unpublishStream(MediaStreamType.RTC_MEDIA_STREAM_TYPE_AUDIO)
            multiRoom?.unpublishStream(MediaStreamType.RTC_MEDIA_STREAM_TYPE_AUDIO)
        }
    }

    override fun publishVideoStream(isPush: Boolean) {
        if (isPush) {
            room?.publishStream(MediaStreamType.RTC_MEDIA_STREAM_TYPE_VIDEO)
            multiRoom?.publishStream(MediaStreamType.RTC_MEDIA_STREAM_TYPE_VIDEO)
        } else {
            room?.unpublishStream(MediaStreamType.RTC_MEDIA_STREAM_TYPE_VIDEO)
            multiRoom?.unpublishStream(MediaStreamType.RTC_MEDIA_STREAM_TYPE_VIDEO)
        }
    }

    override fun resumePlay() {
        room?.resumeAllSubscribedStream(PauseResumeControlMediaType.AUDIO_AND_VIDEO)
        this.state = 3
    }

    override fun sendRoomMessage(msg: String) {
        TLog.Logger.d(
            TAG,
            "sendRoomMessage msg: $msg"
        )
        room?.sendRoomMessage(msg)
        multiRoom?.sendRoomMessage(msg)
    }

    /**
     * The userId parameter is the message target, not the stored field; both rooms send it with
     * the reliable ordered message config.
     */
    override fun sendUserMessage(userId: String, msg: String) {
        TLog.Logger.d(
            TAG,
            "sendUserMessage userId:$userId msg: $msg"
        )
        room?.sendUserMessage(
            userId,
            msg,
            MessageConfig.RELIABLE_ORDERED
        )
        multiRoom?.sendUserMessage(
            userId,
            msg,
            MessageConfig.RELIABLE_ORDERED
        )
    }

    /**
     * Stops local capture, unpublishes both media types, then leaves the rooms and sets state 8;
     * the room fields keep their values afterwards.
     */
    override fun stop() {
        audioCapture(false)
        videoCapture(false)
        publishAudioAndVideoStream(false)
        room?.leaveRoom()
        if (multiRoom != null && multiRoom != null) {
            multiRoom?.leaveRoom()
        }
        state = 8
    }

    override fun switchCamera(isBackCamera: Boolean) {
        rtcVideo?.switchCamera(
            if (isBackCamera) CameraId.CAMERA_ID_BACK else CameraId.CAMERA_ID_FRONT
        )
    }

    override fun videoCapture(isCapture: Boolean) {
        if (isCapture) {
            // Sets the decoder config for the main stream keyed by the stored room and user ids
            // before capture starts.
            rtcVideo?.setVideoDecoderConfig(
                RemoteStreamKey(
                    roomId, userId, StreamIndex.STREAM_INDEX_MAIN
                ),
                VideoDecoderConfig.VIDEO_DECODER_CONFIG_BOTH
            )
            // These two calls use non-null assertion, so videoCapture(true) throws if initRoom has
            // not supplied an engine.
            rtcVideo!!.setVideoSourceType(
                StreamIndex.STREAM_INDEX_MAIN, VideoSourceType.VIDEO_SOURCE_TYPE_INTERNAL
            )
            rtcVideo!!.setVideoOrientation(VideoOrientation.PORTRAIT)
            rtcVideo?.startVideoCapture()
        } else {
            rtcVideo?.stopVideoCapture()
        }
    }
}
