/*
 * Reduces a session binding to its session and equipment ids for the callback.
 */
package cn.elnonia.app.aiassistant

// 用途：send lambda
internal fun sendOpenSession(callback: (AiSessionSnapshot) -> Unit, session: AiSessionBinding) {
    callback(AiSessionSnapshot(session.sessionId, session.equipmentId))
}
