package cn.elnonia.app.aiassistant

import cn.elnonia.app.aiassistant.runtimev2.RuntimeTaskOwner
import com.blankj.utilcode.util.Utils
import com.tencent.mars.xlog.Log

/**
 * Account-scoped AI state coordinator.
 *
 * When the logged-in user changes, the AI state kept for the previous
 * account is cleared and the AI float service is stopped.
 */
object AiAccountState {

    private const val TAG = "AiAccountState"

    fun onUserChanged(oldUserId: String?, newUserId: String?) {
        // Equal ids, including both null, mean no account change, so the state is kept.
        if (oldUserId == newUserId) return

        Log.i(TAG, "AI account scope changed: $oldUserId -> $newUserId")
        clearAccountScopedState()
    }

    /**
     * Clears without comparing ids, so callers can force a reset outside onUserChanged.
     */
    fun clearAccountScopedState() {
        // Invalidate the current task owner first.
        RuntimeTaskOwner.invalidate()

        // Reset AI selections and cached devices.
        AiInstanceContext.clear()
        AiDefaultDevice.clear()
        AiDeviceCache.invalidate()

        // Finally, stop the AI float service; failures are only logged.
        try {
            // Uses the application context so the stop does not depend on an Activity.
            AiFloatService.stop(Utils.getApp())
        } catch (t: Throwable) {
            Log.w(TAG, "stop AI float service failed: ${t.message}")
        }
    }
}
