/*
 * Turns mic, camera, capture, kick and remote start/stop requests into one desired publish state
 * and drives the wrapped controller toward it from a single worker coroutine. Each public mutator
 * only rewrites the Requests value in a MutableStateFlow. start() launches the worker, which
 * combines that value with the RTC uid into a Target and handles each distinct Target with
 * collectLatest, so a newer Target cancels the handling of the previous one. The coordinator
 * implements the control handle itself, so its start, stop and kick overrides record remote intent
 * instead of calling the controller directly.
 */
package com.galnolix.armrtc.v2.publish

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Commits every publishing source and camera-facing change through one publish transaction.
 */
class VirtualPublishCoordinator(
    private val controller: VirtualPublishControlHandle,
    private val rtcUid: StateFlow<String?>,
    private val scope: CoroutineScope,
    initialMicEnabled: Boolean = false,
    initialCameraEnabled: Boolean = true,
    private val hasMicPermission: () -> Boolean = { true },
    private val hasCameraPermission: () -> Boolean = { true },
    private val onPermissionDenied: (String) -> Unit = {},
) : VirtualPublishControlHandle {

    // Each medium has three gates: the enabled flag, the local capture flag and the remote request
    // flag. A medium is published only when all three are true. Most local mutators bump revision,
    // so an otherwise identical request still yields a new Target.
    private data class Requests(
        val micEnabled: Boolean,
        val cameraEnabled: Boolean,
        val localAudio: Boolean,
        val localCamera: Boolean = false,
        val remoteAudio: Boolean = false,
        val remoteCamera: Boolean = false,
        val front: Boolean = false,
        val kicked: Boolean = false,
        val revision: Long = 0,
    )

    // Because revision is included, two Targets with the same media but different revisions are
    // distinct and both are processed.
    private data class Target(
        val uid: String?,
        val camera: Boolean,
        val audio: Boolean,
        val front: Boolean,
        val kicked: Boolean,
        val revision: Long,
    )

    // What was actually passed to controller.start after permission filtering, together with the
    // uid it was started under.
    private data class PublishedMedia(
        val uid: String,
        val camera: Boolean,
        val audio: Boolean,
        val front: Boolean,
    )

    private var worker: Job? = null
    // The remote flags start false, so nothing is published until the start override is called.
    // localCamera also starts false, so the camera needs requestCapture(camera = true) even when
    // initialCameraEnabled is true.
    private val requests = MutableStateFlow(
        Requests(
            micEnabled = initialMicEnabled,
            cameraEnabled = initialCameraEnabled,
            localAudio = initialMicEnabled,
        ),
    )

    override val isPublishing: Boolean
        get() = controller.isPublishing

    override val localUid: String?
        get() = controller.localUid

    fun start() {
        check(worker == null) { "publish coordinator already started" }
        worker = scope.launch {
            // Shared across targets so a later target sees what is currently published.
            var published: PublishedMedia? = null
            try {
                // Example: remoteCamera, cameraEnabled and localCamera all true with the mic
                // disabled yields camera = true and audio = false.
                combine(requests, rtcUid) { value, uid ->
                    Target(
                        uid = uid,
                        camera = value.remoteCamera && value.cameraEnabled && value.localCamera,
                        audio = value.remoteAudio && value.micEnabled && value.localAudio,
                        front = value.front,
                        kicked = value.kicked,
                        revision = value.revision,
                    )
                }
                    .distinctUntilChanged()
                    .collectLatest { target ->
                        var failure: Throwable? = null
                        try {
                            // Keeps going while anything is published, wanted or kicked. Once
                            // nothing is wanted and the controller no longer reports publishing,
                            // the block returns until the next Target arrives.
                            while (
                                published != null || target.camera || target.audio ||
                                target.kicked || controller.isPublishing
                            ) {
                                val desired = target.takeUnless { it.kicked }
                                if (desired == null) {
                                    // A kick stops through the controller's kick path. kicked
                                    // stays set until applyConfiguration, enableMic(true) or
                                    // requestCapture clears it.
                                    controller.stopByKick()
                                    published = null
                                    break
                                }

                                val uid = desired.uid
                                if (uid == null) {
                                    // The failure is reported here and rethrown after the finally
                                    // block, which ends the worker.
                                    failure = MissingRtcUidException().also {
                                        controller.reportPublishFailure(it)
                                    }
                                    break
                                }
                                // A uid that differs from the one already published under forces a
                                // stop before any restart.
                                val changingIdentity = published?.let { uid != it.uid } == true
                                if (
                                    changingIdentity || (
                                        controller.isPublishing &&
                                            (!desired.camera && !desired.audio)
                                        )
                                ) {
                                    controller.stop()
                                    published = null
                                }
                                // With nothing wanted, continue re-checks the loop condition,
                                // which now exits unless the controller still reports publishing.
                                if (!desired.camera && !desired.audio) continue

                                val cameraPermitted = !desired.camera || hasCameraPermission()
                                val audioPermitted = !desired.audio || hasMicPermission()
                                if (!audioPermitted) {
                                    onPermissionDenied(VirtualPublishInboundCommand.PROPERTY_MIC)
                                }
                                if (!cameraPermitted) {
                                    onPermissionDenied(VirtualPublishInboundCommand.PROPERTY_CAMERA)
                                }
                                // This is a failure only when both requested media are refused. If
                                // just one is refused, the other is still started below.
                                if (!cameraPermitted && !audioPermitted) {
                                    failure = IllegalStateException(
                                        "publish permissions unavailable"
                                    ).also { controller.reportPublishFailure(it) }
                                    break
                                }

                                // Every start is preceded by a stop, so a change of media, facing
                                // or revision restarts publishing rather than amending it.
                                if (controller.isPublishing) {
                                    controller.stop()
                                    published = null
                                }
                                val media = PublishedMedia(
                                    uid = uid,
                                    camera = desired.camera && cameraPermitted,
                                    audio = desired.audio && audioPermitted,
                                    front = desired.front,
                                )
                                controller.start(
                                    cameraRequested = media.camera,
                                    audioRequested = media.audio,
                                    cameraFrontRequested = media.front,
                                )

                                // The start counts as done only if the controller now reports the
                                // requested uid and no newer request arrived while start ran.
                                // Otherwise the loop tries again, and a newer Target cancels this
                                // block at its next suspension.
                                val completed = controller.localUid == uid
                                if (!completed || desired.revision != requests.value.revision) {
                                    published = null
                                    continue
                                }
                                published = media
                                try {
                                    // Parks here while publishing. collectLatest cancels this wait
                                    // when a new Target arrives, and the finally block below then
                                    // stops the controller if it still reports publishing.
                                    delay(Long.MAX_VALUE)
                                } finally {
                                    published = null
                                }
                            }
                        } finally {
                            // NonCancellable lets cleanup suspend even though this block is
                            // usually reached through cancellation. On failure the controller is
                            // released, and any release error is attached to the failure as
                            // suppressed.
                            withContext(NonCancellable) {
                                failure?.let { cause ->
                                    runCatching { controller.release() }
                                        .onFailure(cause::addSuppressed)
                                }
                                try {
                                    if (published != null || controller.isPublishing) {
                                        controller.stop()
                                    }
                                } catch (cause: Throwable) {
                                    // A stop error is attached to an existing failure, or thrown
                                    // by itself when there is none.
                                    failure?.addSuppressed(cause) ?: throw cause
                                }
                            }
                        }
                        if (failure != null) throwPublishFailure(failure)
                    }
            } finally {
                // Runs when the worker ends, whether by cancellation or by a rethrown failure.
                // Errors from stop and release are ignored here.
                withContext(NonCancellable) {
                    runCatching { controller.stop() }
                    runCatching { controller.release() }
                }
            }
        }
    }

    // The mic setting also sets local audio capture, while the camera setting can only clear local
    // camera capture, never set it. Any kick is cleared.
    fun applyConfiguration(micEnabled: Boolean, cameraEnabled: Boolean) =
        requests.update { current ->
            current.copy(
                micEnabled = micEnabled,
                cameraEnabled = cameraEnabled,
                localAudio = micEnabled,
                localCamera = current.localCamera && cameraEnabled,
                kicked = false,
                revision = current.revision + 1,
            )
        }

    // Enabling clears a kick; disabling leaves the kick state unchanged.
    fun enableMic(enabled: Boolean) = requests.update { current ->
        current.copy(
            micEnabled = enabled,
            localAudio = enabled,
            kicked = if (enabled) false else current.kicked,
            revision = current.revision + 1,
        )
    }

    // Unlike enableMic, this never clears a kick.
    fun enableCamera(enabled: Boolean) = requests.update { current ->
        current.copy(
            cameraEnabled = enabled,
            localCamera = current.localCamera && enabled,
            revision = current.revision + 1,
        )
    }

    /** Bumps the revision so the worker re-evaluates the current permissions. */
    fun refreshPermissions() = requests.update { current ->
        current.copy(revision = current.revision + 1)
    }

    /** Capture requests may start local media while remote publish remains disabled. */
    fun requestCapture(camera: Boolean, audio: Boolean, front: Boolean = false) {
        // Flags are only ever raised here, never lowered. Facing is taken only when the camera is
        // requested.
        if (!camera && !audio) return
        requests.update { current ->
            current.copy(
                micEnabled = current.micEnabled || audio,
                cameraEnabled = current.cameraEnabled || camera,
                localAudio = current.localAudio || audio,
                localCamera = current.localCamera || camera,
                front = if (camera) front else current.front,
                kicked = false,
                revision = current.revision + 1,
            )
        }
    }

    /** Clears the local and remote requests for the given media. */
    fun stopLocalMedia(camera: Boolean, audio: Boolean) = requests.update { current ->
        current.copy(
            micEnabled = current.micEnabled && !audio,
            cameraEnabled = current.cameraEnabled && !camera,
            localAudio = current.localAudio && !audio,
            localCamera = current.localCamera && !camera,
            remoteAudio = current.remoteAudio && !audio,
            remoteCamera = current.remoteCamera && !camera,
            revision = current.revision + 1,
        )
    }

    // Records remote intent without bumping revision, and a null facing keeps the previous one.
    // Repeating an identical call leaves Requests equal, so the state flow emits nothing and
    // publishing is not restarted.
    override suspend fun start(
        cameraRequested: Boolean,
        audioRequested: Boolean,
        cameraFrontRequested: Boolean?,
    ) = requests.update { current ->
        current.copy(
            remoteAudio = audioRequested,
            remoteCamera = cameraRequested,
            front = cameraFrontRequested ?: current.front,
        )
    }

    // Local capture and enabled flags are kept, so a later start override republishes without a
    // new capture request.
    override suspend fun stop() = requests.update { current ->
        current.copy(remoteAudio = false, remoteCamera = false)
    }

    override fun markIncomingKick() {
        controller.markIncomingKick()
        requests.update { it.copy(kicked = true) }
    }

    // Goes through markIncomingKick, so the controller receives markIncomingKick here and
    // stopByKick only later from the worker.
    override suspend fun stopByKick() = markIncomingKick()

    /** Cancels the worker without waiting for it to finish. */
    fun close() {
        // worker is not cleared, so a later start() still fails its check.
        worker?.cancel()
    }

    override suspend fun release() {
        // Waits for the worker's finally blocks, which stop and release the controller, before
        // start() may be called again.
        worker?.cancelAndJoin()
        worker = null
    }

    /** Ends the worker with the failure of the last target; the finally block still stops and releases. */
    private fun throwPublishFailure(failure: Throwable): Nothing = throw failure
}
