/*
 * Callbacks for remote stream events: first frames, video size, connection state, raw audio,
 * rotation and pause.
 */
package com.galnolix.armrtc.v2.innerapi

import java.nio.ByteBuffer

/**
 * 监听
 */
interface IStreamListener {
    fun onFirstAudioFrame(uid: String)
    fun onVideoSizeChanged(uid: String, width: Int, height: Int)
    fun onFirstRemoteVideoFrame(uid: String, width: Int, height: Int)
    fun onStreamConnectionStateChanged(state: Int, reason: Int)
    fun onRemoteAudio(byteBuffer: ByteBuffer)
    /**
     * The empty default body lets implementers skip this callback.
     */
    fun onCloudInputFocus(isOpen: Boolean) {}

    fun onScreenRotation(rotationType: Int)
    fun onStreamPaused()
}
