/*
 * Passes the RETURNING progress stage synchronously to the supplied stage callback.
 */
package cn.elnonia.app.aiassistant

/** 阶段事件 RETURNING。 */
internal fun emitReturning(onStage: (AiChatProgressStage) -> Unit) {
    onStage(AiChatProgressStage.RETURNING)
}
