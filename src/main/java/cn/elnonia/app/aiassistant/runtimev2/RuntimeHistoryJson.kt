/*
 * Reads runtime history session JSON. candidate returns the runtimeId of sessionId only when
 * engine is runtime_v2. detail runs candidate again against an expected id, checks status, title
 * and updatedAt with protocol, then builds a RuntimeHistorySession.
 */
package cn.elnonia.app.aiassistant.runtimev2

import com.google.gson.JsonElement

import java.util.Locale

object RuntimeHistoryJson {
    fun candidate(tree: JsonElement): String? {
        val root = RuntimeJson.obj(tree)
        if (RuntimeJson.string(RuntimeJson.field(root, "engine")) != "runtime_v2") return null
        return runtimeId(RuntimeJson.string(RuntimeJson.field(root, "sessionId")))
    }

    fun detail(tree: JsonElement, expected: String): RuntimeHistorySession {
        val root = RuntimeJson.obj(tree)
        // expected is non-null, so a tree whose engine is not runtime_v2 gives null here and fails
        // this check.
        protocol(candidate(tree) == expected)
        val status = RuntimeJson.string(
            RuntimeJson.field(root, "status")
        ).uppercase(Locale.ROOT)
        // Status is uppercased first, so "archived" passes and is stored as ARCHIVED.
        protocol(status in setOf("ACTIVE", "ARCHIVED"))
        val titleElement = RuntimeJson.field(root, "title")
        val title = if (titleElement.isJsonNull) {
            null
        } else {
            RuntimeJson.string(titleElement).also {
                // The 200 limit counts code points, so a surrogate pair counts once; a JSON null
                // title skips these checks.
                protocol(it.codePointCount(0, it.length) <= 200 &&
                    validUnicode(it))
            }
        }
        val updatedAt = RuntimeJson.string(RuntimeJson.field(root, "updatedAt"))
        protocol(updatedAt.length <= 64 && updatedAt.isNotBlank())
        return RuntimeHistorySession(expected, title, status, updatedAt)
    }
}
