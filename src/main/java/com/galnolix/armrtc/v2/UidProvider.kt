package com.galnolix.armrtc.v2

import com.galnolix.armrtc.v2.ws.RtcWebSocket

// ====================================================================
// 内部 helper class —— uid 动态 getter Function0
// ====================================================================

/**
 * 每次调用时动态读取 `ws.uid.value`，以 `() -> String` 形式提供当前 uid。
 */
internal class UidProvider(private val ws: RtcWebSocket) : () -> String {
    /**
     * Read on every call, so callers see uid changes made after construction.
     */
    override fun invoke(): String = ws.uid.value.orEmpty()
}
