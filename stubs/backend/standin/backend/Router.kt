// Stand-in for the cloud-phone backend's HTTP routing (the real backend commands cloud phones; this one only
// keeps in-memory state so that the app's code runs on loopback).
package standin.backend

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest

/**
 * One area of the backend (sign-in, home, pay, stream, ...). Each area lives in its own file and is listed once
 * in [StandInBackend.AREAS].
 */
fun interface Routes {
    fun register(router: Router)
}

/**
 * Maps "METHOD /path" to handlers. A path segment written `{name}` matches any one segment and is read with
 * [Call.path]. Routes are public (no sign-in) only when registered with `auth = false`; the others answer
 * code 2017 (the app's forced logout) to a request without a valid token.
 */
class Router(private val backend: StandInBackend) : Dispatcher() {
    private class Route(val method: String, val segments: List<String>, val auth: Boolean, val handler: Call.() -> MockResponse)

    private val routes = mutableListOf<Route>()

    fun get(path: String, auth: Boolean = true, handler: Call.() -> MockResponse) = add("GET", path, auth, handler)
    fun post(path: String, auth: Boolean = true, handler: Call.() -> MockResponse) = add("POST", path, auth, handler)

    /** A WebSocket endpoint: the handler returns the listener that serves the upgraded connection. */
    fun ws(path: String, auth: Boolean = false, handler: Call.() -> WebSocketListener) =
        add("GET", path, auth) { MockResponse().withWebSocketUpgrade(handler()) }

    @Synchronized
    fun add(method: String, path: String, auth: Boolean, handler: Call.() -> MockResponse) {
        routes.removeAll { it.method == method && it.segments == split(path) }
        routes += Route(method, split(path), auth, handler)
    }

    override fun dispatch(request: RecordedRequest): MockResponse {
        val path = request.requestUrl?.encodedPath ?: request.path.orEmpty().substringBefore('?')
        val parts = split(path)
        val route = synchronized(this) {
            routes.firstOrNull { it.method == request.method && matches(it.segments, parts) }
        }
        val call = Call(backend, request, route?.let { params(it.segments, parts) } ?: emptyMap())
        backend.log("${request.method} $path")
        if (route == null) {
            backend.log("no stand-in for ${request.method} $path")
            return call.fail(404, "no stand-in for ${request.method} $path").setResponseCode(404)
        }
        if (route.auth && call.userOrNull == null) return call.fail(LOGIN_TOKEN_INVALID, "登录已失效，请重新登录")
        return try {
            route.handler(call)
        } catch (e: Exception) {
            backend.log("${request.method} $path failed: $e")
            call.fail(500, e.toString())
        }
    }

    private fun split(path: String) = path.trim('/').split('/').filter { it.isNotEmpty() }

    private fun matches(pattern: List<String>, parts: List<String>) =
        pattern.size == parts.size && pattern.indices.all { pattern[it].startsWith("{") || pattern[it] == parts[it] }

    private fun params(pattern: List<String>, parts: List<String>) =
        pattern.indices.filter { pattern[it].startsWith("{") }.associate { pattern[it].trim('{', '}') to parts[it] }

    companion object {
        /** The codes on which the app logs the user out (ServiceManager.ResponseInterceptor). */
        const val LOGIN_TOKEN_INVALID = 2017
        const val UNREGISTER = 1000
    }
}

/**
 * One request as a handler sees it, with the helpers that build the app's JSON envelope
 * `{"code":200,"msg":"success","ts":<ms>,"data":...}`.
 */
class Call(val backend: StandInBackend, val request: RecordedRequest, private val pathParams: Map<String, String>) {
    val state: BackendState get() = backend.state

    val bodyText: String by lazy { request.body.clone().readUtf8() }

    /** The JSON body (an empty object when there is none or it is not an object). */
    val json: JsonObject by lazy {
        runCatching { JsonParser.parseString(bodyText).asJsonObject }.getOrNull() ?: JsonObject()
    }

    /** The JSON body as any element (a list body, for example); JsonNull when absent. */
    val jsonElement: JsonElement by lazy { runCatching { JsonParser.parseString(bodyText) }.getOrNull() ?: JsonNull.INSTANCE }

    val token: String? get() = request.getHeader("token") ?: request.getHeader("Authorization")

    /** The signed-in user of this request, or null. */
    val userOrNull: BackendState.User? get() = state.userForToken(token)

    /** The signed-in user; only call it in routes registered with auth (the default). */
    val user: BackendState.User get() = userOrNull ?: error("not signed in")

    fun query(name: String): String? = request.requestUrl?.queryParameter(name)
    fun path(name: String): String? = pathParams[name]

    /** A string field of the JSON body, or a form field. */
    fun str(name: String): String? = json.get(name)?.takeUnless { it.isJsonNull }?.asString ?: form(name)
    fun int(name: String): Int? = str(name)?.toIntOrNull()
    fun long(name: String): Long? = str(name)?.toLongOrNull()
    fun <T> body(type: Class<T>): T = GSON.fromJson(bodyText, type)

    private fun form(name: String): String? = bodyText.split('&').map { it.split('=', limit = 2) }
        .firstOrNull { it.size == 2 && it[0] == name }?.let { java.net.URLDecoder.decode(it[1], "UTF-8") }

    fun ok(data: Any? = null, msg: String = "success"): MockResponse = envelope(200, msg, data)
    fun fail(code: Int, msg: String): MockResponse = envelope(code, msg, null)

    /** Any JSON body as is (for the few calls whose reply has no envelope). */
    fun raw(body: Any?): MockResponse = MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
        .setBody(GSON.toJson(body))

    private fun envelope(code: Int, msg: String, data: Any?): MockResponse {
        val body = linkedMapOf<String, Any?>("code" to code, "msg" to msg, "ts" to System.currentTimeMillis())
        if (data != null) body["data"] = data
        return raw(body)
    }

    companion object {
        val GSON = Gson()
    }
}
