/*
 * Implements ILocalInputManager as a single object whose one method passes only the text's length,
 * never the text itself, to ArmLogUtil.w and does nothing else.
 */
package com.galnolix.armrtc.v2.internal

import com.galnolix.armrtc.v2.innerapi.ILocalInputManager
import com.galnolix.armrtc.v2.util.ArmLogUtil

/**
 * ILocalInputManager 的 stub：输入文本（IME）能力暂未实现，仅记录日志。
 */
object LocalInputManagerStub : ILocalInputManager {
    private const val TAG = "LocalInputStub"

    override fun sendInputText(text: String) {
        ArmLogUtil.w(TAG, "sendInputText(len=${text.length}) — pending M6 real impl, no-op")
    }
}
