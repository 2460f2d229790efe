/*
 * Validates a base URL and user, then derives an identity string and a hashed namespace name.
 */
package cn.elnonia.app.aiassistant.runtimev2

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import java.security.MessageDigest

class RuntimeCacheScope(base: String, user: String) {
    val identity: String
    val namespace: String

    init {
        equipmentId(user)
        // base must parse as an HTTP URL without credentials, with path exactly "/" and with no
        // query or fragment.
        val url = base.toHttpUrlOrNull() ?: throw RuntimeProtocolException()
        protocol(
            url.username.isEmpty() &&
                url.password.isEmpty() &&
                url.encodedPath == "/" &&
                url.query == null &&
                url.fragment == null
        )
        identity = "longxia-runtime-cache-v1\n$url\n$user"
        namespace = "ai_runtime_v2_" + MessageDigest.getInstance("SHA-256")
            .digest(identity.toByteArray())
            .joinToString("") { "%02x".format(it.toInt() and 0xff) }
    }
}
