/*
 * Forwards the EXECUTING progress stage to the supplied stage callback.
 */
package cn.elnonia.app.aiassistant

/** 阶段事件 EXECUTING。 */
internal fun emitExecuting(onStage: (AiChatProgressStage) -> Unit) {
    onStage(AiChatProgressStage.EXECUTING)
}
