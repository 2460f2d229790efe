/*
 * Drives the ByteRTC engine for a cloud-phone session. initRtcControl stores the RTCVideo engine,
 * the main RTCRoom and the ids, and setMultiRtcRoom can add a second room that publishing,
 * messaging and stop also reach. Capture calls go to the engine, while mute, pause and resume act
 * on the main room's subscribed streams. Those playback calls also update the integer code in
 * mRtcCloudPhoneState, which getState returns. initRtcControl must run before videoCapture(true),
 * because that call asserts the engine is non-null.
 */
package com.belbelio.armcloudsdk.control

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

class VolcanoRtcControlImpl:IRtcCloudControlManager {
    private var mRTCVideo: RTCVideo? = null
    private var mRTCRoom: RTCRoom? = null
    /**
     * Optional second room that stays null until setMultiRtcRoom is called; every call on it is
     * skipped while it is null.
     */
    private var mMultiRTCRoom:RTCRoom?=null
    /**
     * Together with mCloudRoomId, this is only used to build the RemoteStreamKey in videoCapture.
     */
    private var mUserId=""
    private var mCloudRoomId=""
    /**
     * Starts at 1. The mute, pause, resume and stop calls overwrite it even when mRTCRoom is null
     * and the room calls are skipped.
     */
    private var mRtcCloudPhoneState = 1
    /**
     * A null room turns every main-room call into a no-op. Calling this again replaces all four
     * values.
     */
    fun initRtcControl(mRTCRoom:RTCRoom?,rTCVideo: RTCVideo,userId:String,roomId:String){
        this.mRTCRoom=mRTCRoom
        mRTCVideo=rTCVideo
        mUserId=userId
        mCloudRoomId=roomId
    }
    fun setMultiRtcRoom(rtcRoom: RTCRoom){
        mMultiRTCRoom=rtcRoom
    }

    override fun getState(): Int {
        return mRtcCloudPhoneState
    }

    override fun audioCapture(isOpen: Boolean) {
        if (isOpen){
            mRTCVideo?.startAudioCapture()
        }else{
            mRTCVideo?.stopAudioCapture()
        }
    }

    override fun muteAudio(isMute: Boolean) {
        if (isMute) {
            mRTCRoom?.pauseAllSubscribedStream(PauseResumeControlMediaType.AUDIO)
        } else {
            mRTCRoom?.resumeAllSubscribedStream(PauseResumeControlMediaType.AUDIO)
        }
        // Move the playback state according to the new audio mute flag
        when (mRtcCloudPhoneState) {
            1 -> {
                mRtcCloudPhoneState = if (isMute) 1 else 6
            }
            2 -> {
                mRtcCloudPhoneState = if (isMute) 2 else 6
            }
            3 -> {
                mRtcCloudPhoneState = if (!isMute) 3 else 7
            }
            6 -> {
                mRtcCloudPhoneState = if (isMute) 2 else 6
            }
            7 -> {
                mRtcCloudPhoneState = if (!isMute) 3 else 7
            }
            else -> {
                mRtcCloudPhoneState = 1
            }
        }
    }

    override fun muteVideo(isMute: Boolean) {
        if (isMute) {
            mRTCRoom?.pauseAllSubscribedStream(PauseResumeControlMediaType.VIDEO)
        } else {
            mRTCRoom?.resumeAllSubscribedStream(PauseResumeControlMediaType.VIDEO)
        }
        // Move the playback state according to the new video mute flag
        when (mRtcCloudPhoneState) {
            1 -> {
                mRtcCloudPhoneState = if (isMute) 1 else 7
            }
            2 -> {
                mRtcCloudPhoneState = if (isMute) 2 else 7
            }
            3 -> {
                mRtcCloudPhoneState = if (!isMute) 3 else 6
            }
            6 -> {
                mRtcCloudPhoneState = if (!isMute) 3 else 6
            }
            7 -> {
                mRtcCloudPhoneState = if (isMute) 2 else 7
            }
            else -> {
                mRtcCloudPhoneState = 1
            }
        }
    }

    override fun pause() {
        mRTCRoom?.pauseAllSubscribedStream(PauseResumeControlMediaType.AUDIO_AND_VIDEO)
        // Sets code 2 whatever the previous code was, the same code the mute tables give when both
        // streams are muted.
        mRtcCloudPhoneState = 2
    }

    override fun publishAudioAndVideoStream(isPush: Boolean) {
        if (isPush){
            mRTCRoom?.publishStream(MediaStreamType.RTC_MEDIA_STREAM_TYPE_BOTH)
            // Returns early when no second room is set, after the main room has already been
            // handled.
            mMultiRTCRoom?:return
            mMultiRTCRoom?.publishStream(MediaStreamType.RTC_MEDIA_STREAM_TYPE_BOTH)
        }else{
            mRTCRoom?.unpublishStream(MediaStreamType.RTC_MEDIA_STREAM_TYPE_BOTH)
            mMultiRTCRoom?:return
            mMultiRTCRoom?.unpublishStream(MediaStreamType.RTC_MEDIA_STREAM_TYPE_BOTH)
        }
    }

    override fun publishAudioStream(isPush: Boolean) {
        if (isPush){
            mRTCRoom?.publishStream(MediaStreamType.RTC_MEDIA_STREAM_TYPE_AUDIO)
            mMultiRTCRoom?.publishStream(MediaStreamType.RTC_MEDIA_STREAM_TYPE_AUDIO)
        }else{
            mRTCRoom?.unpublishStream(MediaStreamType.RTC_MEDIA_STREAM_TYPE_AUDIO)
            mMultiRTCRoom?.unpublishStream(MediaStreamType.RTC_MEDIA_STREAM_TYPE_AUDIO)
        }
    }

    override fun publishVideoStream(isPush: Boolean) {
        if (isPush){
            mRTCRoom?.publishStream(MediaStreamType.RTC_MEDIA_STREAM_TYPE_VIDEO)
            mMultiRTCRoom?.publishStream(MediaStreamType.RTC_MEDIA_STREAM_TYPE_VIDEO)
        }else{
            mRTCRoom?.unpublishStream(MediaStreamType.RTC_MEDIA_STREAM_TYPE_VIDEO)
            mMultiRTCRoom?.unpublishStream(MediaStreamType.RTC_MEDIA_STREAM_TYPE_VIDEO)
        }
    }

    override fun resumePlay() {
        mRTCRoom?.resumeAllSubscribedStream(PauseResumeControlMediaType.AUDIO_AND_VIDEO)
        // Sets code 3 unconditionally, the code the mute tables reach when audio and video are
        // both unmuted.
        mRtcCloudPhoneState = 3
    }

    override fun sendRoomMessage(msg: String) {
        // The full message text is written to the debug log.
        TLog.Logger.d(TAG, "sendRoomMessage msg: $msg")
        mRTCRoom?.sendRoomMessage(msg)
        mMultiRTCRoom?.sendRoomMessage(msg)
    }

    override fun sendUserMessage(userId: String, msg: String) {
        TLog.Logger.d(TAG, "sendUserMessage userId:$userId msg: $msg")
        // Both rooms get the same userId and ask for RELIABLE_ORDERED delivery.
        mRTCRoom?.sendUserMessage(userId, msg, MessageConfig.RELIABLE_ORDERED)
        mMultiRTCRoom?.sendUserMessage(userId, msg, MessageConfig.RELIABLE_ORDERED)
    }

    override fun stop() {
        // The steps run in this order: stop local capture, unpublish from both rooms, leave both
        // rooms, then set code 8. A later mute call moves 8 back to 1 through the else branch.
        audioCapture(false)
        videoCapture(false)
        publishAudioAndVideoStream(false)
        mRTCRoom?.leaveRoom()
        mMultiRTCRoom?.apply {
            leaveRoom()
        }
        mRtcCloudPhoneState = 8
    }

    override fun switchCamera(isBack: Boolean) {
        if (isBack) {
            mRTCVideo?.switchCamera(CameraId.CAMERA_ID_BACK)
        } else {
            mRTCVideo?.switchCamera(CameraId.CAMERA_ID_FRONT)
        }
    }

    override fun videoCapture(isOpen: Boolean) {
        if (isOpen){
            // The decoder config is keyed by the stored room id and user id on the main stream, so
            // initRtcControl must have set both.
            mRTCVideo?.setVideoDecoderConfig(RemoteStreamKey(mCloudRoomId,mUserId,StreamIndex.STREAM_INDEX_MAIN), VideoDecoderConfig.VIDEO_DECODER_CONFIG_BOTH)
            // These two asserted calls throw NullPointerException when no engine was supplied,
            // unlike the safe calls around them.
            mRTCVideo!!.setVideoSourceType(StreamIndex.STREAM_INDEX_MAIN, VideoSourceType.VIDEO_SOURCE_TYPE_INTERNAL)
            mRTCVideo!!.setVideoOrientation(VideoOrientation.PORTRAIT)
            mRTCVideo?.startVideoCapture()
        }else{
            mRTCVideo?.stopVideoCapture()
        }
    }

    companion object {
        private const val TAG = "VolcanoRtcControlImpl"
    }
}
