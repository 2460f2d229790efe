/*
 * Wraps a receiver as a zero-argument function that calls AiFloatWindow.showCollapsed on it;
 * invoke casts the bound receiver, so it must be an AiFloatWindow.
 */
package cn.elnonia.app.aiassistant

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

/** 绑定到 [AiFloatWindow.showCollapsed] 的函数引用。 */
internal class AiFloatWindowShowCollapsedReference(receiver: Any) :
    FunctionReferenceImpl(0, receiver, AiFloatWindow::class.java, "showCollapsed", "showCollapsed()V", 0),
    Function0<Any?> {
    override fun invoke(): Any? {
        return (boundReceiver as AiFloatWindow).showCollapsed()
    }
}
