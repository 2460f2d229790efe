/*
 * Invokes the supplied stage callback with the EXECUTING stage, synchronously.
 */
package cn.elnonia.app.aiassistant

/** 阶段事件 EXECUTING。 */
internal fun emitExecutingOnce(onStage: (AiChatProgressStage) -> Unit) {
    onStage(AiChatProgressStage.EXECUTING)
}
