/*
 * Runs local speech recognition for the assistant. ensureInit loads a sherpa-onnx engine on a
 * background thread and publishes it on the main thread. start feeds microphone frames to it and
 * forwards partial text, and stop or release tear it down. A generation counter, bumped on every
 * start and stop, drops callbacks from earlier sessions. While listening, the cloud mic
 * passthrough is paused if the stored permission flag is set.
 */
package cn.elnonia.app.aiassistant

import android.content.Context
import android.os.Handler
import android.os.Looper
import cn.elnonia.app.asr.AsrConfig
import cn.elnonia.app.asr.AsrListener
import cn.elnonia.app.asr.AsrModelManager
import cn.elnonia.app.asr.AsrUtteranceMetrics
import cn.elnonia.app.asr.MicAudioSource
import cn.elnonia.app.asr.SherpaOnnxAsrEngine
import cn.elnonia.app.helper.VMOSMMKV
import com.belbelio.armcloudsdk.GalnoLixEngine
import com.tencent.mars.xlog.Log
import kotlin.concurrent.thread

/**
 * AI 助手语音会话协调器。
 *
 * 基于 [SherpaOnnxAsrEngine] + [MicAudioSource]：
 *   - [ensureInit] 在后台线程拉起 sherpa-onnx 离线识别器
 *   - [start] 打开麦克风，回调在主线程触发
 *   - [stop] 收尾
 *   - [release] 销毁引擎
 *
 * 只产出 ASR 实时文字。
 */
class AiVoiceSession(private val context: Context) {

    /**
     * Both methods are invoked through the main-thread handler.
     */
    interface Callbacks {
        fun onPartial(text: String)
        fun onError(message: String)
    }

    private val main = Handler(Looper.getMainLooper())
    private var engine: SherpaOnnxAsrEngine? = null
    @Volatile private var initialized = false
    @Volatile private var listening = false
    /**
     * Each listener captures the value current at start, and posted callbacks whose value no
     * longer matches belong to a stopped session and are ignored.
     */
    @Volatile private var generation: Long = 0L
    private val mic = MicAudioSource()

    /**
     * 是否暂停过云机的 mic 透传。
     * [start] 里把 GalnoLixEngine 的 mic 关掉，让位给 ASR 麦克风；
     * [stopInternal] 里把它恢复成开启。
     */
    private var pausedCloudMic = false

    /** 异步拉起引擎。已加载过就直接回调 onReady；加载失败走 onError。 */
    fun ensureInit(onReady: () -> Unit, onError: (String) -> Unit) {
        if (initialized) { onReady(); return }
        thread(name = "ai-voice-init", isDaemon = true) {
            // Uses the downloaded model when AsrModelManager reports it ready, and otherwise uses
            // the bundled asset directory.
            val useDownloaded = AsrModelManager.isReady(context)
            val config = AsrConfig(
                variant = AsrConfig.Variant.SMALL_CTC_ZH,
                modelDir = if (useDownloaded) AsrModelManager.modelDir(context)
                           else "asr/small-ctc-zh",
                useAssets = !useDownloaded,
                numThreads = 1,
                debug = false
            )
            val eng = SherpaOnnxAsrEngine(context.applicationContext, config)
            val result = eng.init()
            main.post {
                if (result.isSuccess) {
                    // Two overlapping ensureInit calls each build an engine, and whichever
                    // finishes second releases its own copy and just reports ready.
                    if (initialized) { eng.release(); onReady(); return@post }
                    engine = eng
                    initialized = true
                    Log.i(TAG, "voice engine ready, useDownloaded=$useDownloaded")
                    onReady()
                } else {
                    onError(result.exceptionOrNull()?.message ?: "语音模型加载失败")
                }
            }
        }
    }

    /** 开始监听：麦克风 PCM → 引擎 → 局部文字回调。必须在 [ensureInit] 完成后调用。 */
    fun start(cb: Callbacks) {
        val eng = engine
        if (eng == null) { cb.onError("语音引擎未就绪"); return }
        // A second start while listening is ignored, which keeps a single mic and listener pair.
        if (listening) return

        // 开启了云机 mic 透传时，在 ASR 启动前先把透传停掉，让位给本地麦克风识别。
        if (VMOSMMKV.permission().getBoolean("MICRO_PHONE", false)) {
            try {
                GalnoLixEngine.enableMic(false)
                pausedCloudMic = true
                Log.i(TAG, "已暂停云机mic透传，让位ASR")
            } catch (e: Throwable) {
                Log.w(TAG, "暂停云机mic失败: ${e.message}")
            }
        }

        listening = true
        generation += 1
        // listening and generation are set before the engine and mic start, so the first callbacks
        // already pass the checks.
        val expectedGeneration = generation
        eng.start(object : AsrListener {
            override fun onPartial(text: String) {
                main.post { if (listening && generation == expectedGeneration) cb.onPartial(text) }
            }
            override fun onFinal(text: String, metrics: AsrUtteranceMetrics) {
                // 只消费局部结果
            }
            override fun onError(throwable: Throwable) {
                main.post {
                    if (listening && generation == expectedGeneration) {
                        // Stopping first leaves the session idle and the cloud mic restored before
                        // the caller hears about the error.
                        stopInternal()
                        cb.onError(throwable.message ?: "语音识别错误")
                    }
                }
            }
        })
        // Frames go to the engine directly rather than through the main handler; only the error
        // path is posted.
        mic.start(
            onFrame = { frame, n -> if (listening && generation == expectedGeneration) eng.acceptAudioFrame(frame, n) },
            onError = { msg ->
                main.post {
                    if (listening && generation == expectedGeneration) {
                        stopInternal()
                        cb.onError("麦克风开启失败（可能被占用）")
                    }
                }
            }
        )
    }

    fun stop() {
        if (!listening) return
        stopInternal()
    }

    private fun stopInternal() {
        listening = false
        // Bumping the generation invalidates callbacks already queued on the main handler.
        generation += 1
        mic.stop()
        engine?.stop()
        restoreCloudMic()
    }

    /** 若 [start] 暂停过云机 mic 透传，在会话结束时恢复。 */
    private fun restoreCloudMic() {
        if (!pausedCloudMic) return
        try {
            GalnoLixEngine.enableMic(true)
            Log.i(TAG, "已恢复云机mic透传")
        } catch (e: Throwable) {
            Log.w(TAG, "恢复云机mic失败: ${e.message}")
        }
        // The flag is cleared even when enabling threw, so the next stop makes no retry.
        pausedCloudMic = false
    }

    fun release() {
        // After release, ensureInit builds a fresh engine because initialized is reset.
        stop()
        engine?.release()
        engine = null
        initialized = false
    }

    private companion object {
        const val TAG = "AiVoiceSession"
    }
}
