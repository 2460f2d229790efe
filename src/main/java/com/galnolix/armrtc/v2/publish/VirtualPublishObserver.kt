/*
 * Turns virtual publish signaling from a shared envelope flow into calls on a control handle.
 * start launches one collector in the given scope. Each envelope is either a claim, handed to
 * handleClaim, or a control update. A control update is merged into the desired flags and compared
 * with the active flags to choose stop, start, restart or skip. Both sets of flags survive stop
 * and start, and stopAndJoin waits for the collector to end.
 */
package com.galnolix.armrtc.v2.publish

import com.galnolix.armrtc.v2.util.ArmLogUtil
import com.galnolix.armrtc.v2.ws.RtcEnvelope

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

/**
 * 虚拟云机发布信令观察者:订阅 [SharedFlow] 里的 WS 信令，自驱动地维护"当前推流内容集合"。
 *
 * 职责:
 *   - 把虚拟发布控制信令解析成 **desired state**（每个字段收到即覆盖），与已应用到
 *     [controller] 的 **active state** 做 diff，只在真正需要调整采集集合时才触发 stop / start / restart。
 *   - 处理 `virtualInjectClaim`:他端声明时本端自踢。
 *
 * 设计要点:
 *   - [start] 幂等可重入:旧 collect Job 会被 cancel；[stop] 仅停止订阅。
 */
class VirtualPublishObserver(
    private val envelopes: SharedFlow<RtcEnvelope>,
    private val controller: VirtualPublishControlHandle,
    private val scope: CoroutineScope,
) {
    /**
     * Replaced by each start and cleared by stop or stopAndJoin; the coroutine it holds is what
     * calls handleEnvelope.
     */
    @Volatile
    private var collectJob: Job? = null

    /** 最近一次请求的 camera desired 值。 */
    @Volatile
    private var desiredCamera: Boolean = false

    /** 最近一次请求的 audio desired 值。 */
    @Volatile
    private var desiredAudio: Boolean = false

    /** 最近一次请求的目标朝向（true = 前置）。 */
    @Volatile
    private var desiredCameraFront: Boolean = false

    /** [controller] 当前已应用到底层的 active state。 */
    private var activeCamera: Boolean = false
    /**
     * Written only in handleEnvelope, after the matching controller call returns without throwing.
     */
    private var activeAudio: Boolean = false

    @Volatile
    private var activeCameraFront: Boolean = false

    /**
     * 启动订阅。幂等:若上次已 start，会先 cancel 旧 collect 再重订阅。
     */
    fun start() {
        // Cancel without join, so an old collector may still be finishing an envelope when the new
        // one begins.
        collectJob?.cancel()
        collectJob = scope.launch {
            // collect on a SharedFlow never completes by itself, so this job ends only through
            // cancellation or an exception thrown from handleEnvelope.
            envelopes.collect { envelope ->
                handleEnvelope(envelope)
            }
        }
        ArmLogUtil.d(TAG, "started")
    }

    /**
     * 停止订阅收信令。desired 缓存不会被清零；仅停订阅，不主动下发 stop。
     */
    fun stop() {
        collectJob?.cancel()
        collectJob = null
        ArmLogUtil.d(TAG, "stopped")
    }

    /**
     * 挂起版 stop:取消订阅并**等待** collect Job 真正结束,保证返回后没有
     * envelope 处理协程还在对 [controller] 下达新的 start/stop。
     */
    suspend fun stopAndJoin() {
        // Returns at once when no job exists; otherwise it also waits for an in-flight controller
        // call to reach its next suspension point.
        collectJob?.cancelAndJoin()
        collectJob = null
        ArmLogUtil.d(TAG, "stopped (joined)")
    }

    private suspend fun handleEnvelope(envelope: RtcEnvelope) {
        if (VirtualPublishProtocol.isVirtualInjectClaim(envelope)) {
            handleClaim(envelope)
            return
        }
        // Envelopes that are neither claims nor recognized control updates give null and leave all
        // state untouched.
        val update = VirtualPublishProtocol.normalizeVirtualControl(envelope) ?: return

        // A null field keeps the earlier desired value; e.g. desired cam=true, audio=false, then
        // an update carrying only audio=true gives cam=true, audio=true.
        update.cameraRequested?.let { desiredCamera = it }
        update.audioRequested?.let { desiredAudio = it }
        update.cameraFrontRequested?.let { desiredCameraFront = it }

        val desiredCam = desiredCamera
        val desiredAud = desiredAudio
        val desiredFront = desiredCameraFront
        // Read once, before any controller call; every branch below decides from this single
        // reading.
        val wasPublishing = controller.isPublishing
        ArmLogUtil.d(
            TAG,
            "envelope cam=${update.cameraRequested} audio=${update.audioRequested} front=${update.cameraFrontRequested} " +
                "→ desired(cam=$desiredCam, audio=$desiredAud, front=$desiredFront) publishing=$wasPublishing",
        )

        // Example: active cam=true with desired cam=false, audio=false calls stop once; a repeat
        // while idle skips stop but still clears the active flags.
        if (!desiredCam && !desiredAud) {
            // 两轨全 false 时 stop;只要有一路还是 true,走下面的分支。
            if (wasPublishing || activeCamera || activeAudio) {
                ArmLogUtil.d(TAG, "→ stop (desired all false)")
                controller.stop()
            }
            activeCamera = false
            activeAudio = false
            activeCameraFront = false
            return
        }

        // Active flags are not consulted here; e.g. active cam=true after a kick stopped the
        // controller, desired cam=true, audio=false calls start(true, false, front) again.
        if (!wasPublishing) {
            ArmLogUtil.d(TAG, "→ start(camera=$desiredCam, audio=$desiredAud, front=$desiredFront)")
            controller.start(desiredCam, desiredAud, desiredFront)
            activeCamera = desiredCam
            activeAudio = desiredAud
            activeCameraFront = desiredFront
            return
        }

        // 已在推流:只有当集合或朝向真正变化时才 stop→start。
        val camChanged = activeCamera != desiredCam
        val audChanged = activeAudio != desiredAud
        // Facing counts only if the camera is wanted and this envelope carried a facing value;
        // e.g. publishing with front=true, an envelope with front=false restarts, one without a
        // facing field never does.
        val frontChanged = desiredCam && update.cameraFrontRequested != null &&
            activeCameraFront != desiredFront
        if (camChanged || audChanged || frontChanged) {
            ArmLogUtil.d(TAG, "→ restart(camera=$desiredCam, audio=$desiredAud, front=$desiredFront)")
            // This branch runs while the controller reports publishing, so it always calls stop
            // before start.
            controller.stop()
            controller.start(desiredCam, desiredAud, desiredFront)
            activeCamera = desiredCam
            activeAudio = desiredAud
            activeCameraFront = desiredFront
        } else {
            ArmLogUtil.d(TAG, "→ skip (already publishing, controller is idempotent)")
        }
    }

    /**
     * `virtualInjectClaim` 触发逻辑:
     *   - envelope.uid == 本端 uid:忽略(自回声)
     *   - 本端未在推流:登记给 controller([VirtualPublishControlHandle.markIncomingKick])
     *   - 否则本端 KICK 自己([VirtualPublishControlHandle.stopByKick])。
     */
    private suspend fun handleClaim(envelope: RtcEnvelope) {
        // A null or blank local uid disables the self-echo check, so every claim then counts as
        // coming from another end.
        val localUid = controller.localUid
        if (!localUid.isNullOrBlank() && envelope.uid == localUid) {
            ArmLogUtil.d(TAG, "virtualInjectClaim from self uid=$localUid, ignored")
            return
        }
        // While idle, the claim is only recorded through markIncomingKick, whose default does
        // nothing.
        if (!controller.isPublishing) {
            // 尚未推流时不能只忽略,要把意图登记给 controller,由它决定何时执行 self-kick。
            ArmLogUtil.w(
                TAG,
                "virtualInjectClaim from uid=${envelope.uid} but not publishing yet → mark for post-start kick",
            )
            controller.markIncomingKick()
            return
        }
        ArmLogUtil.w(TAG, "virtualInjectClaim from uid=${envelope.uid} → KICK self")
        // The active flags stay as they were, so the next control envelope finds publishing false
        // and takes the start branch.
        controller.stopByKick()
    }

    private companion object {
        const val TAG = "VirtualPublishObs"
    }
}
