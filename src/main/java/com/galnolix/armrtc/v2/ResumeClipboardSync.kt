package com.galnolix.armrtc.v2

import com.galnolix.armrtc.v2.util.ArmLogUtil
import kotlinx.coroutines.delay

// ====================================================================
// 内部 helper
// ====================================================================

/**
 * 切回前台后的剪贴板同步 helper。
 *
 *   1. 挂起 2000ms。
 *   2. 调用 [clipBoardService] 的 syncCurrentClipboardToCloud，把当前系统剪贴板同步到云端；
 *      clipBoardService 为 null 时跳过。
 *   3. [runCatching] 包裹同步调用，失败静默（不抛出 Throwable），只留 debug 日志。
 */
internal suspend fun ArmRtc2Client.resumeClipboardSync() {
    // (1) 挂起 2000ms 后再同步
    delay(2000L)

    // (2)(3) 同步当前剪贴板；失败只记日志，不重新抛出
    runCatching {
        // The 2000ms delay sits outside runCatching, so cancellation during the wait still
        // propagates; only failures of the sync call are swallowed.
        clipBoardService?.syncCurrentClipboardToCloud()
    }.onFailure {
        ArmLogUtil.d("ArmRtc2Client", "lifecycle clipboard sync skipped: ${it.message}")
    }
}
