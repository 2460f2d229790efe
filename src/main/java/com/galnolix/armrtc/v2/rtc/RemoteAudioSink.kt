/*
 * Forwards remote audio buffers from a WebRTC AudioTrack to an IStreamListener, reaching the sink
 * interface only through reflection. The sink type and the track's addSink/removeSink methods are
 * looked up by name and cached, and a single dynamic proxy implementing that type is built once
 * and reused. attach() keeps at most one track bound, detaching the previous one first, and each
 * onData call on the proxy goes to whichever listener is current.
 */
package com.galnolix.armrtc.v2.rtc

import com.galnolix.armrtc.v2.innerapi.IStreamListener
import com.galnolix.armrtc.v2.util.ArmLogUtil
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.nio.ByteBuffer
import org.webrtc.AudioTrack

/**
 * 远端音频接收器。
 *
 * 通过反射连接到 WebRTC runtime 的 AudioTrackSink，避免在编译期强依赖特定版本的 org.webrtc API。
 */
class RemoteAudioSink(
    @Volatile
    private var listener: IStreamListener?
) {
    private companion object {
        const val TAG = "RemoteAudioSink"
        const val AUDIO_TRACK_SINK_CLASS = "org.webrtc.AudioTrackSink"
    }

    @Volatile
    private var attachedTrack: AudioTrack? = null
    @Volatile
    private var sinkProxy: Any? = null
    @Volatile
    private var sinkClass: Class<*>? = null
    @Volatile
    private var addSinkMethod: Method? = null
    @Volatile
    private var removeSinkMethod: Method? = null
    @Volatile
    private var unsupportedLogged = false

    fun attach(track: AudioTrack) {
        // Compared by identity, so attaching the same track again is a no-op and the proxy is
        // never added to one track twice.
        if (attachedTrack === track) {
            ArmLogUtil.d(TAG, "attach: already attached to track=${track.id()}, skip")
            return
        }

        if (attachedTrack != null) {
            detach()
        }

        // If the runtime lacks the sink type or either method, attach does nothing and no track
        // stays bound.
        val binding = resolveSinkBinding(track) ?: return
        // Reusing one proxy guarantees removeSink later receives the exact instance that addSink
        // was given.
        val proxy = sinkProxy ?: createSinkProxy(binding.sinkClass).also { sinkProxy = it }

        try {
            binding.addSink.invoke(track, proxy)
            // Set only after addSink succeeds, so a failed attach leaves nothing for detach to
            // remove.
            attachedTrack = track
            ArmLogUtil.d(TAG, "attached to track=${track.id()}")
        } catch (t: Throwable) {
            ArmLogUtil.w(TAG, "attach: addSink failed: ${t.message}")
        }
    }

    fun detach() {
        val track = attachedTrack ?: return
        val proxy = sinkProxy ?: run {
            attachedTrack = null
            return
        }

        resolveSinkBinding(track)?.let { binding ->
            try {
                binding.removeSink.invoke(track, proxy)
            } catch (t: Throwable) {
                ArmLogUtil.w(TAG, "detach: removeSink failed: ${t.message}")
            }
        }

        // Cleared even when removeSink throws, so a later attach never retries removal from this
        // track.
        attachedTrack = null
        ArmLogUtil.d(TAG, "detached from track=${track.id()}")
    }

    fun setListener(listener: IStreamListener?) {
        this.listener = listener
    }

    private fun resolveSinkBinding(track: AudioTrack): SinkBinding? {
        // Lookups run only while the cache is empty; a failed lookup caches nothing and is retried
        // on the next call.
        val cachedSinkClass = this.sinkClass ?: runCatching {
            Class.forName(AUDIO_TRACK_SINK_CLASS)
        }.getOrElse {
            logUnsupported("AudioTrackSink is not available in current WebRTC runtime")
            return null
        }.also {
            sinkClass = it
        }

        // Looked up on the first track's runtime class, then reused for every later track whatever
        // its class.
        val cachedAddSink = this.addSinkMethod ?: findMethod(
            type = track.javaClass,
            name = "addSink",
            paramType = cachedSinkClass
        )?.also {
            addSinkMethod = it
        } ?: run {
            logUnsupported("AudioTrack.addSink(AudioTrackSink) is not available in current WebRTC runtime")
            return null
        }

        val cachedRemoveSink = this.removeSinkMethod ?: findMethod(
            type = track.javaClass,
            name = "removeSink",
            paramType = cachedSinkClass
        )?.also {
            removeSinkMethod = it
        } ?: run {
            logUnsupported("AudioTrack.removeSink(AudioTrackSink) is not available in current WebRTC runtime")
            return null
        }

        return SinkBinding(
            sinkClass = cachedSinkClass,
            addSink = cachedAddSink,
            removeSink = cachedRemoveSink
        )
    }

    private fun findMethod(type: Class<*>, name: String, paramType: Class<*>): Method? {
        return runCatching {
            type.getMethod(name, paramType)
        }.getOrNull()
    }

    private fun createSinkProxy(sinkClass: Class<*>): Any {
        // Object methods are answered here so the proxy behaves sanely in logs and hash-based
        // collections.
        val handler = InvocationHandler { proxy, method, args ->
            when (method.name) {
                "onData" -> {
                    (args?.firstOrNull() as? ByteBuffer)?.let(::dispatchAudio)
                    null
                }
                "toString" -> "RemoteAudioSinkProxy"
                "hashCode" -> System.identityHashCode(proxy)
                "equals" -> proxy === args?.firstOrNull()
                else -> null
            }
        }

        return Proxy.newProxyInstance(
            sinkClass.classLoader,
            arrayOf(sinkClass),
            handler
        )
    }

    private fun dispatchAudio(audioData: ByteBuffer) {
        // Read once so a concurrent setListener(null) cannot clear it between the check and the
        // call; listener exceptions are logged instead of reaching the WebRTC caller.
        val callback = listener ?: return
        runCatching {
            callback.onRemoteAudio(audioData)
        }.onFailure {
            ArmLogUtil.w(TAG, "onRemoteAudio threw: ${it.message}")
        }
    }

    private fun logUnsupported(message: String) {
        // Only the first unsupported-runtime warning per instance is logged; later ones are
        // dropped even if they name a different missing member.
        if (unsupportedLogged) {
            return
        }
        unsupportedLogged = true
        ArmLogUtil.w(TAG, message)
    }

    private data class SinkBinding(
        val sinkClass: Class<*>,
        val addSink: Method,
        val removeSink: Method
    )
}
