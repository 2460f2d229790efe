/*
 * Describes one session change that is checked when constructed. json and parse round-trip it, so
 * it can be stored before sending and checked against the server later. parse constructs the
 * change again, so the init checks also apply to stored text.
 */
package cn.elnonia.app.aiassistant.runtimev2

import com.google.gson.JsonObject

/**
 * 一次待确认的会话修改：rename 带新名称，reset / close 不带。
 * 发出前以 json() 持久化，结果未确认时由 parse 读回再与服务端核对。
 */
data class RuntimeSessionChange(val session: String, val action: String, val title: String? = null) {
    init {
        // runtimeId is called on the session value before the action is checked.
        runtimeId(session)
        // The action must be rename, reset or close, and a title must be present exactly when the
        // action is rename. A close with a title fails.
        protocol(action in setOf("rename", "reset", "close") && (action == "rename") == (title != null))
        // The limit counts code points, so a character made of a surrogate pair counts once toward
        // the 200.
        title?.let { protocol(it.isNotBlank() && it.codePointCount(0, it.length) <= 200 && validUnicode(it)) }
    }

    fun json(): JsonObject = JsonObject().apply {
        addProperty("session", session)
        addProperty("action", action)
        title?.let { addProperty("title", it) }
    }

    companion object {
        fun parse(raw: String): RuntimeSessionChange {
            val obj = RuntimeJson.obj(RuntimeJson.parse(raw))
            // Any key besides session, action and title fails parsing. A missing title and a JSON
            // null title are both read as no title.
            protocol(obj.keySet() - setOf("session", "action", "title") == emptySet<String>())
            return RuntimeSessionChange(
                RuntimeJson.string(RuntimeJson.field(obj, "session")),
                RuntimeJson.string(RuntimeJson.field(obj, "action")),
                obj.get("title")?.takeUnless { it.isJsonNull }?.let(RuntimeJson::string),
            )
        }
    }
}
