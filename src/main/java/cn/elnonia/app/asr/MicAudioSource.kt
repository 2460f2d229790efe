/*
 * Captures microphone PCM on a background worker and passes each filled read buffer to onFrame.
 * start and stop share the running flag and a session counter. stop only clears the flag, and the
 * worker sees this once its current read returns. A new start waits for the previous worker to
 * finish before it opens the microphone. Both callbacks run on the worker thread.
 */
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
    /**
     * Each start bumps this counter, and each worker keeps its own id. A worker leaves its loop
     * once its id is stale, even if a quick stop and start has set running back to true.
     */
    @Volatile private var session = 0
    private var worker: Thread? = null

    @SuppressLint("MissingPermission")
    fun start(onFrame: (ShortArray, Int) -> Unit, onError: (String) -> Unit) {
        if (running) return
        running = true
        val id = ++session
        val previous = worker
        worker = thread(name = "ai-voice-mic", isDaemon = true) {
            // A worker from before a recent stop may still be blocked in a read; the microphone is
            // opened only after it has released its recorder.
            previous?.join()
            val minBuffer = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
            // 100 ms per read; the record buffer is at least twice the platform minimum.
            val frame = ShortArray(sampleRate / 10)
            val record = runCatching {
                AudioRecord(
                    MediaRecorder.AudioSource.VOICE_RECOGNITION, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, maxOf(minBuffer * 2, frame.size * 2),
                ).also {
                    runCatching {
                        check(it.state == AudioRecord.STATE_INITIALIZED) { "AudioRecord 初始化失败" }
                        it.startRecording()
                    }.onFailure { e -> it.release(); throw e }
                }
            }.getOrElse {
                Log.w(TAG, "mic open failed: ${it.message}")
                // The flag is cleared only when no newer start has taken over, so a failed old
                // worker cannot mark a new session as stopped.
                if (session == id) running = false
                onError(it.message ?: "mic open failed")
                return@thread
            }
            try {
                while (running && session == id) {
                    val n = record.read(frame, 0, frame.size)
                    if (n < 0) {
                        if (running && session == id) onError("mic read error $n")
                        break
                    }
                    if (n > 0) onFrame(frame, n)
                }
            } finally {
                if (session == id) running = false
                runCatching { record.stop() }
                record.release()
            }
        }
    }

    fun stop() {
        running = false
    }

    private companion object {
        const val TAG = "MicAudioSource"
    }
}
