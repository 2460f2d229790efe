/*
 * Wraps a sherpa-onnx streaming recognizer. init builds it from the configured CTC or transducer
 * files, start opens a fresh stream for a listener, acceptAudio feeds and decodes samples, and
 * stop flushes the last words. Partials go out only when the text changes. At an endpoint the text
 * goes out as final with the collected metrics, and the same stream is reset for the next
 * sentence. The synchronized methods share the recognizer, stream, listener and metrics, so audio
 * fed before start or after stop is dropped.
 */
package cn.elnonia.app.asr

import android.content.Context
import android.os.SystemClock
import com.k2fsa.sherpa.onnx.EndpointConfig
import com.k2fsa.sherpa.onnx.EndpointRule
import com.k2fsa.sherpa.onnx.OnlineModelConfig
import com.k2fsa.sherpa.onnx.OnlineRecognizer
import com.k2fsa.sherpa.onnx.OnlineRecognizerConfig
import com.k2fsa.sherpa.onnx.OnlineStream
import com.k2fsa.sherpa.onnx.OnlineTransducerModelConfig
import com.k2fsa.sherpa.onnx.OnlineZipformer2CtcModelConfig
import kotlin.math.abs

/**
 * 基于 sherpa-onnx 流式识别器的离线 ASR 引擎：
 * 按 [AsrConfig] 加载 CTC 或 transducer 模型，喂入 PCM 后回调 partial，端点处回调 final + 指标。
 */
class SherpaOnnxAsrEngine(private val context: Context, private val config: AsrConfig) : AsrEngine {
    override val engineName: String = "sherpa-onnx-${config.variant.display}"

    private var recognizer: OnlineRecognizer? = null
    private var stream: OnlineStream? = null
    private var listener: AsrListener? = null
    private val metrics = AsrMetricsCollector(config.sampleRate)
    private var lastPartial = ""

    override fun init(): Result<Unit> = runCatching {
        // A trailing slash is removed before a slash and a file name are appended, so "models/"
        // becomes "models".
        val dir = config.modelDir.trimEnd('/')
        val model = when (config.variant) {
            AsrConfig.Variant.SMALL_CTC_ZH -> OnlineModelConfig(
                zipformer2Ctc = OnlineZipformer2CtcModelConfig("$dir/${AsrConfig.CTC_MODEL_FILE}"),
                tokens = "$dir/${AsrConfig.TOKENS_FILE}", numThreads = config.numThreads, debug = config.debug,
            )
            AsrConfig.Variant.ZH_14M_TRANSDUCER -> OnlineModelConfig(
                transducer = OnlineTransducerModelConfig(
                    "$dir/${AsrConfig.TRANSDUCER_ENCODER}", "$dir/${AsrConfig.TRANSDUCER_DECODER}", "$dir/${AsrConfig.TRANSDUCER_JOINER}",
                ),
                tokens = "$dir/${AsrConfig.TOKENS_FILE}", numThreads = config.numThreads, debug = config.debug,
            )
        }
        // The first rule may fire after trailing silence even when nothing was recognized, while
        // the second requires speech first. Neither rule sets a minimum utterance length.
        val endpoint = EndpointConfig(
            rule1 = EndpointRule(false, config.rule1MinTrailingSilenceSec, 0f),
            rule2 = EndpointRule(true, config.rule2MinTrailingSilenceSec, 0f),
        )
        recognizer = OnlineRecognizer(
            if (config.useAssets) context.assets else null,
            OnlineRecognizerConfig(config.sampleRate, model, endpoint, config.enableEndpoint),
        )
    }

    @Synchronized
    override fun start(listener: AsrListener) {
        // Without a successful init, the error goes to this listener, and the listener is not
        // kept.
        val rec = recognizer ?: return listener.onError(IllegalStateException("ASR 引擎未初始化"))
        stream?.release()
        stream = rec.createStream()
        this.listener = listener
        lastPartial = ""
        metrics.reset()
    }

    /** 16bit PCM 帧：取前 n 个采样，归一化到 [-1, 1] 后喂入。 */
    fun acceptAudioFrame(frame: ShortArray, n: Int) {
        // Dividing by 32768 maps 16384 to 0.5 and -32768 to -1.0.
        acceptAudio(FloatArray(n) { frame[it] / 32768f })
    }

    @Synchronized
    override fun acceptAudio(samples: FloatArray) {
        val rec = recognizer ?: return
        val s = stream ?: return
        val cb = listener ?: return
        try {
            metrics.onAudioFed(samples.size, samples.any { abs(it) > SILENCE_LEVEL })
            s.acceptWaveform(samples, config.sampleRate)
            val begin = SystemClock.uptimeMillis()
            while (rec.isReady(s)) rec.decode(s)
            metrics.onInferenceSpent(SystemClock.uptimeMillis() - begin)
            val text = rec.getResult(s).text.trim()
            if (text.isNotEmpty() && text != lastPartial) {
                lastPartial = text
                metrics.onPartial()
                cb.onPartial(text)
            }
            // The stream is reset rather than recreated. An endpoint with empty text resets
            // silently, with no final.
            if (rec.isEndpoint(s)) {
                if (text.isNotEmpty()) cb.onFinal(text, metrics.build())
                rec.reset(s)
                lastPartial = ""
                metrics.reset()
            }
        } catch (t: Throwable) {
            cb.onError(t)
        }
    }

    /** 结束本句：收尾解码，有未定稿文字时补一次 final。 */
    @Synchronized
    override fun stop() {
        val rec = recognizer
        val s = stream ?: return
        val cb = listener
        // The fields are cleared first so that acceptAudio calls after this return early.
        stream = null
        listener = null
        if (rec != null && cb != null) {
            // inputFinished lets the recognizer decode the buffered tail. A failure here is not
            // reported.
            runCatching {
                s.inputFinished()
                while (rec.isReady(s)) rec.decode(s)
                val text = rec.getResult(s).text.trim()
                if (text.isNotEmpty()) cb.onFinal(text, metrics.build())
            }
        }
        s.release()
    }

    @Synchronized
    override fun release() {
        stop()
        recognizer?.release()
        recognizer = null
    }

    private companion object {
        /** 高于此幅度视为非静音（用于指标的语音起点）。 */
        const val SILENCE_LEVEL = 0.02f
    }
}
