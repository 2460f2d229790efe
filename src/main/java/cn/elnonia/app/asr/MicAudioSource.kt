package cn.elnonia.app.asr

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import com.tencent.mars.xlog.Log
import kotlin.concurrent.thread

/**
 * 麦克风 PCM 采集：16kHz 单声道 16bit，在后台线程循环读取，
 * 每读到一帧回调 onFrame(frame, n)（n 为有效采样数）；打开或读取失败回调 onError。
 */
class MicAudioSource(private val sampleRate: Int = 16_000) {
    @Volatile private var running = false
    private var worker: Thread? = null

    @SuppressLint("MissingPermission")
    fun start(onFrame: (ShortArray, Int) -> Unit, onError: (String) -> Unit) {
        if (running) return
        running = true
        worker = thread(name = "ai-voice-mic", isDaemon = true) {
            val minBuffer = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
            // 100 ms per read; the record buffer is at least twice the platform minimum.
            val frame = ShortArray(sampleRate / 10)
            val record = runCatching {
                AudioRecord(
                    MediaRecorder.AudioSource.VOICE_RECOGNITION, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, maxOf(minBuffer * 2, frame.size * 2),
                ).also {
                    check(it.state == AudioRecord.STATE_INITIALIZED) { "AudioRecord 初始化失败" }
                    it.startRecording()
                }
            }.getOrElse {
                Log.w(TAG, "mic open failed: ${it.message}")
                running = false
                onError(it.message ?: "mic open failed")
                return@thread
            }
            try {
                while (running) {
                    val n = record.read(frame, 0, frame.size)
                    if (n < 0) {
                        if (running) onError("mic read error $n")
                        break
                    }
                    if (n > 0) onFrame(frame, n)
                }
            } finally {
                running = false
                runCatching { record.stop() }
                record.release()
            }
        }
    }

    fun stop() {
        running = false
        worker = null
    }

    private companion object {
        const val TAG = "MicAudioSource"
    }
}
