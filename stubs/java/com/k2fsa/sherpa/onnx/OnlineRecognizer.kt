// Stand-in for sherpa-onnx's streaming recognizer (com.k2fsa.sherpa.onnx): the real one runs an ONNX speech model in a native library; this one checks that the model files are there, buffers the audio and detects end of speech by trailing silence, but recognizes no words (its text stays empty).
package com.k2fsa.sherpa.onnx

import android.content.res.AssetManager
import java.io.File
import kotlin.math.abs

data class OnlineZipformer2CtcModelConfig(val model: String = "")

data class OnlineTransducerModelConfig(val encoder: String = "", val decoder: String = "", val joiner: String = "")

data class OnlineModelConfig(
    val transducer: OnlineTransducerModelConfig = OnlineTransducerModelConfig(),
    val zipformer2Ctc: OnlineZipformer2CtcModelConfig = OnlineZipformer2CtcModelConfig(),
    val tokens: String = "",
    val numThreads: Int = 1,
    val debug: Boolean = false,
)

data class EndpointRule(val mustContainNonSilence: Boolean, val minTrailingSilence: Float, val minUtteranceLength: Float)

data class EndpointConfig(
    val rule1: EndpointRule = EndpointRule(false, 2.4f, 0f),
    val rule2: EndpointRule = EndpointRule(true, 1.2f, 0f),
)

data class OnlineRecognizerConfig(
    val sampleRate: Int = 16_000,
    val modelConfig: OnlineModelConfig,
    val endpointConfig: EndpointConfig = EndpointConfig(),
    val enableEndpoint: Boolean = true,
)

data class OnlineRecognizerResult(val text: String)

class OnlineStream {
    internal var samples = 0L
    internal var trailingSilence = 0L
    internal var heardSpeech = false
    internal var pending = false
    internal var finished = false

    /**
     * The sampleRate argument is ignored here, while the real stream resamples audio whose rate
     * differs from the recognizer's.
     */
    fun acceptWaveform(samples: FloatArray, sampleRate: Int) {
        this.samples += samples.size
        pending = samples.isNotEmpty()
        for (s in samples) {
            if (abs(s) > SPEECH_LEVEL) { heardSpeech = true; trailingSilence = 0 } else trailingSilence++
        }
    }

    fun inputFinished() { finished = true }

    fun release() = Unit

    private companion object { const val SPEECH_LEVEL = 0.02f }
}

class OnlineRecognizer(assetManager: AssetManager? = null, val config: OnlineRecognizerConfig) {
    init {
        val model = config.modelConfig
        val files = listOf(model.tokens) +
            if (model.zipformer2Ctc.model.isNotEmpty()) listOf(model.zipformer2Ctc.model)
            else listOf(model.transducer.encoder, model.transducer.decoder, model.transducer.joiner)
        files.forEach { path ->
            val found = if (assetManager != null) runCatching { assetManager.open(path).close() }.isSuccess else File(path).isFile
            require(found) { "model file not found: $path" }
        }
    }

    fun createStream(): OnlineStream = OnlineStream()

    /**
     * A stream is ready after any non-empty waveform, and decode only clears that flag; the real
     * recognizer runs the model on each full chunk.
     */
    fun isReady(stream: OnlineStream): Boolean = stream.pending

    fun decode(stream: OnlineStream) { stream.pending = false }

    fun getResult(stream: OnlineStream): OnlineRecognizerResult = OnlineRecognizerResult("")

    fun isEndpoint(stream: OnlineStream): Boolean {
        if (!config.enableEndpoint) return false
        val silenceSec = stream.trailingSilence.toFloat() / config.sampleRate
        val rule = if (stream.heardSpeech) config.endpointConfig.rule2 else config.endpointConfig.rule1
        return stream.samples > 0 && silenceSec >= rule.minTrailingSilence
    }

    fun reset(stream: OnlineStream) {
        stream.samples = 0; stream.trailingSilence = 0; stream.heardSpeech = false; stream.pending = false
    }

    /**
     * Does nothing in this stub, while the real release frees the native recognizer.
     */
    fun release() = Unit
}
