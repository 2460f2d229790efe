/*
 * Sets up the process-wide WebRTC native library and lazily builds a single shared
 * PeerConnectionFactory. ensureInitialized must run first: it loads the field trials and keeps the
 * application context, and factory() throws until that has happened. The first factory() call
 * builds the instance with default video codec factories bound to the shared EGL context and a
 * media-usage audio device module. Every later call returns that same instance.
 */
package com.galnolix.armrtc.v2.rtc

import android.content.Context
import android.media.AudioAttributes

import com.galnolix.armrtc.v2.util.ArmLogUtil

import org.webrtc.DefaultVideoDecoderFactory
import org.webrtc.DefaultVideoEncoderFactory
import org.webrtc.PeerConnectionFactory
import org.webrtc.audio.JavaAudioDeviceModule

/**
 * WebRTC global initializer.
 *
 * - [PeerConnectionFactory.initialize] is called only once per process;
 * - the [PeerConnectionFactory] instance is created once and shared;
 * - only the application context is kept, never an Activity.
 */
object WebRtcInitializer {
    private const val TAG = "WebRtcInit"

    // Field trials for minimal playout delay.
    private const val LOW_LATENCY_FIELD_TRIALS = "WebRTC-ForcePlayoutDelay/min_ms:0,max_ms:0/" +
        "WebRTC-ZeroPlayoutDelay/min_pacing:8ms,max_decode_queue_size:2/"

    /**
     * Set only inside the lock after native initialization completes; volatile so factory() can
     * check it without locking.
     */
    @Volatile
    private var initialized = false

    @Volatile
    private var factoryInstance: PeerConnectionFactory? = null

    /**
     * Assigned before initialized becomes true, so createFactory can read it once the initialized
     * check has passed.
     */
    private lateinit var applicationContext: Context

    fun ensureInitialized(
        appContext: Context,
        fieldTrials: String = "",
    ) {
        // The lock makes concurrent first callers wait; only the first one initializes, and field
        // trials passed by later callers are ignored.
        synchronized(this) {
            if (initialized) return
            applicationContext = appContext.applicationContext
            // An empty or whitespace-only argument falls back to the low-latency trials.
            val f = fieldTrials.ifBlank { LOW_LATENCY_FIELD_TRIALS }
            PeerConnectionFactory.initialize(
                PeerConnectionFactory.InitializationOptions
                    .builder(applicationContext)
                    .setFieldTrials(f)
                    .setEnableInternalTracer(false)
                    .createInitializationOptions(),
            )
            initialized = true
            ArmLogUtil.d(TAG, "PeerConnectionFactory native initialized fieldTrials=$f")
        }
    }

    /**
     * Returns the process-wide PeerConnectionFactory.
     * Must be called after [ensureInitialized].
     */
    fun factory(): PeerConnectionFactory {
        check(initialized) { "WebRtcInitializer.ensureInitialized must be called first" }
        // Double-checked creation: the volatile read skips locking once the factory exists, and
        // the second read inside the lock stops two threads from each creating one.
        return factoryInstance ?: synchronized(this) {
            factoryInstance ?: createFactory().also { factoryInstance = it }
        }
    }

    private fun createFactory(): PeerConnectionFactory {
        val ctx = EglBaseHolder.get().eglBaseContext
        // The encoder shares the decoder's EGL context; its two true flags enable the Intel VP8
        // encoder and H.264 high profile.
        val encoder = DefaultVideoEncoderFactory(ctx, true, true)
        val decoder = DefaultVideoDecoderFactory(ctx)

        val audioAttributes =
            AudioAttributes
                .Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build()

        val adm =
            JavaAudioDeviceModule
                .builder(applicationContext)
                .setAudioAttributes(audioAttributes)
                .createAudioDeviceModule()

        // If creation throws, the finally block still releases the module before the exception
        // propagates, and factoryInstance stays null so a later call tries again.
        try {
            // The builder always receives the constant low-latency trials, whatever string was
            // passed to ensureInitialized.
            val factory =
                PeerConnectionFactory
                    .builder()
                    .setFieldTrials(LOW_LATENCY_FIELD_TRIALS)
                    .setAudioDeviceModule(adm)
                    .setVideoEncoderFactory(encoder)
                    .setVideoDecoderFactory(decoder)
                    .createPeerConnectionFactory()
            ArmLogUtil.d(
                TAG,
                "PeerConnectionFactory instance created " +
                    "audioUsage=media fieldTrials=$LOW_LATENCY_FIELD_TRIALS",
            )
            return factory
        } finally {
            // Release the local audio device module handle.
            adm.release()
        }
    }
}
