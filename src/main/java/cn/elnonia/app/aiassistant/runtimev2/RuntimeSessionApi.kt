/*
 * Declares suspend calls to read the current session id, which is nullable and treated elsewhere
 * as meaning no conversation yet, to load a session by id, and to apply a change.
 */
package cn.elnonia.app.aiassistant.runtimev2

/** 会话管理：当前会话、会话详情，以及改名 / 结束 / 新开。 */
interface RuntimeSessionApi {
    suspend fun currentSession(): String?
    suspend fun historySession(id: String): RuntimeHistorySession

    /** beforePost 在请求发出前执行（用于先落盘待确认的修改）。 */
    suspend fun sessionChange(input: RuntimeSessionChange, beforePost: suspend () -> Unit): RuntimeHistorySession
}
