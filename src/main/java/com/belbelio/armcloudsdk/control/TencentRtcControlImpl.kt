/*
 * Wraps a TcrSession and up to two custom data channels behind IRtcCloudControlManager, turning
 * mute, pause, resume, publish and camera calls into session calls. initRtcControl supplies the
 * session and main channel, and setMultiRtcRoom adds or clears a second channel. Until a session
 * is set, the null-safe calls skip every session operation. mRtcCloudPhoneState is a small state
 * machine updated by muteAudio, muteVideo, pause, resumePlay and stop, and read back through
 * getState.
 */
package com.belbelio.armcloudsdk.control

import com.belbelio.armcloudsdk.innerapi.IRtcCloudControlManager
import com.galnolix.sdk.util.SdkLogger
import com.tencent.tcr.sdk.api.CustomDataChannel
import com.tencent.tcr.sdk.api.TcrSession
import java.nio.charset.StandardCharsets

class TencentRtcControlImpl: IRtcCloudControlManager {

    companion object{
        private const val TAG = "TencentRtcControlImpl"
        /**
         * These are mutable and shared by every instance; switchCamera reads them on each call, so
         * changing them alters the next profile applied.
         */
        var DEFAULT_RTC_WIDTH: Int = 960
        var DEFAULT_RTC_HEIGHT: Int = 1280
        var DEFAULT_RTC_FRAME = 30
        var DEFAULT_RTC_MAX_BIT = 3000
        var DEFAULT_RTC_MIN_BIT = 800
    }

    /**
     * Stays null until initRtcControl; while it is null, every session call below is skipped.
     */
    private var mTcrSession : TcrSession? = null
    private var mCustomDataChannel: CustomDataChannel? = null
    /**
     * Set only through setMultiRtcRoom; sendRoomMessage writes to it alongside the main channel.
     */
    private var mCustomMultiDataChannel: CustomDataChannel? = null
    /**
     * 1 -> idle
     * 2 -> audio and video muted
     * 3 -> audio and video playing
     * 6 -> video muted, audio playing
     * 7 -> audio muted, video playing
     * 8 -> stopped
     * */
    private var mRtcCloudPhoneState = 1

    /**
     * Returns the last code written by the mute, pause, resume and stop methods; it is not queried
     * from the session.
     */
    override fun getState(): Int {
        return mRtcCloudPhoneState
    }

    override fun audioCapture(isOpen: Boolean) {

    }

    /**
     * Replaces the session and the main channel but leaves mCustomMultiDataChannel and
     * mRtcCloudPhoneState as they were.
     */
    fun initRtcControl(tcrSession: TcrSession, customDataChannel: CustomDataChannel?) {
        SdkLogger.info(TAG, "initRtcControl")
        mTcrSession = tcrSession
        this.mCustomDataChannel = customDataChannel
    }

    /**
     * Pauses or resumes the session's audio stream, then moves the state code by the audio flag
     * alone; the state changes even when no session is set.
     */
    override fun muteAudio(isMute: Boolean) {
        SdkLogger.info(TAG, "muteAudio mTcrSession:$mTcrSession isMute:$isMute")
        if (isMute){
            mTcrSession?.pauseStreaming("audio")
        }else {
            mTcrSession?.resumeStreaming("audio")
        }
        // Example: from 3 (both playing), muteAudio(true) gives 7 and muteAudio(false) then gives
        // 3 again; from idle 1, muting leaves 1 and unmuting gives 6.
        when(mRtcCloudPhoneState){
            1 -> {
                mRtcCloudPhoneState = if (isMute){
                    1
                }else{
                    6
                }
            }

            2 -> {
                mRtcCloudPhoneState = if (isMute){
                    2
                }else{
                    6
                }
            }
            3 ->{
                mRtcCloudPhoneState = if (!isMute){
                    3
                }else{
                    7
                }
            }

            6 ->{
                mRtcCloudPhoneState = if (isMute){
                    2
                }else{
                    6
                }
            }
            7 ->{
                if (!isMute){
                    mRtcCloudPhoneState = 3
                }else{
                    mRtcCloudPhoneState = 7
                }
            }
            else -> {
                // Any other code, including 8 after stop, falls back to idle 1 whatever isMute is.
                mRtcCloudPhoneState = 1
            }
        }
    }

    /**
     * Mirrors muteAudio for video: unmuting from 1 or 2 gives 7, muting from 3 gives 6, unmuting
     * from 6 gives 3 and muting from 7 gives 2.
     */
    override fun muteVideo(isMute: Boolean) {
        SdkLogger.info(TAG, "muteVideo mTcrSession:$mTcrSession isMute:$isMute")
        if (isMute){
            mTcrSession?.pauseStreaming("video")
        }else {
            mTcrSession?.resumeStreaming("video")
        }
        when(mRtcCloudPhoneState){
            1 -> {
                mRtcCloudPhoneState = if (isMute){
                    1
                }else{
                    7
                }
            }
            2 -> {
                mRtcCloudPhoneState = if (isMute){
                    2
                }else{
                    7
                }
            }
            3 ->{
                mRtcCloudPhoneState = if (!isMute){
                    3
                }else{
                    6
                }
            }

            6 ->{
                mRtcCloudPhoneState = when(isMute){
                    true -> {
                        6
                    } else -> {
                        3
                    }
                }

            }
            7 ->{
                mRtcCloudPhoneState = when(isMute){
                    true -> {
                        2
                    } else -> {
                        7
                    }
                }
            }
            else -> {
                // As in muteAudio, 8 and any unlisted code reset to 1.
                mRtcCloudPhoneState = 1
            }
        }
    }

    /**
     * Pauses both streams and forces state 2 whatever the previous code was.
     */
    override fun pause() {
        SdkLogger.info(TAG, "pause mTcrSession:$mTcrSession")
        mTcrSession?.pauseStreaming("audio")
        mTcrSession?.pauseStreaming("video")
        mRtcCloudPhoneState = 2
    }

    /**
     * Toggles local audio and video upstream together; the state code is not touched.
     */
    override fun publishAudioAndVideoStream(isPush: Boolean) {
        mTcrSession?.setEnableLocalAudio(isPush)
        mTcrSession?.setEnableLocalVideo(isPush)
    }

    override fun publishAudioStream(isPush: Boolean) {
        SdkLogger.info(TAG, "publishAudioStream isPush:$isPush")
        mTcrSession?.setEnableLocalAudio(isPush)
    }

    override fun publishVideoStream(isPush: Boolean) {
        SdkLogger.info(TAG, "publishVideoStream isPush:$isPush")
        mTcrSession?.setEnableLocalVideo(isPush)
    }

    /**
     * Resumes both streams and forces state 3, so a later mute starts from the both-playing case.
     */
    override fun resumePlay() {
        SdkLogger.info(TAG, "resumePlay mTcrSession:$mTcrSession")
        mTcrSession?.resumeStreaming("audio")
        mTcrSession?.resumeStreaming("video")
        mRtcCloudPhoneState = 3
    }

    /**
     * Each non-null channel gets its own freshly UTF-8 encoded buffer; a null channel is skipped
     * silently.
     */
    override fun sendRoomMessage(msg: String) {
        SdkLogger.info(
            TAG,
            "sendRoomMessage msg: $msg mCustomDataChannel$mCustomDataChannel mCustomMultiDataChannel:$mCustomMultiDataChannel"
        )
        mCustomDataChannel?.send(StandardCharsets.UTF_8.encode(msg))
        mCustomMultiDataChannel?.send(StandardCharsets.UTF_8.encode(msg))
    }

    override fun sendUserMessage(userId: String, msg: String) {

    }

    /**
     * Passing null detaches the second channel, so sendRoomMessage then writes only to the main
     * one.
     */
    fun setMultiRtcRoom(customMultiDataChannel: CustomDataChannel?){
        SdkLogger.info(TAG, "setMultiRtcRoom customMultiDataChannel:$customMultiDataChannel")
        mCustomMultiDataChannel = customMultiDataChannel
    }

    /**
     * Turns off local publishing before releasing the session and sets state 8. mTcrSession keeps
     * its reference, and a later mute call moves the state from 8 to 1.
     */
    override fun stop() {
        SdkLogger.info(TAG, "stop")
        audioCapture(false)
        videoCapture(false)
        publishAudioAndVideoStream(false)
        mTcrSession?.release()
        mRtcCloudPhoneState = 8
    }

    /**
     * Reapplies the companion defaults (960x1280, 30 frames, then bitrate values 800 and 3000 in
     * that order) and passes the inverse of isBack as the last argument.
     */
    override fun switchCamera(isBack: Boolean) {
        mTcrSession?.setLocalVideoProfile(
            DEFAULT_RTC_WIDTH,
            DEFAULT_RTC_HEIGHT,
            DEFAULT_RTC_FRAME,
            DEFAULT_RTC_MIN_BIT,
            DEFAULT_RTC_MAX_BIT,
            !isBack
        )
    }

    override fun videoCapture(isOpen: Boolean) {

    }
}
