// Stand-in backend: the stream server (PLEX v2) and the cloud-phone SDK host. The real stream server sends a cloud
// phone's screen over WebRTC and hands input to the phone; this one mints stream tokens, keeps each phone's stream
// and subscriptions, answers SDP offers so that the stand-in PeerConnection connects, and keeps and logs the room
// messages (keys, touches, text, clipboard) that reached the phone.
package standin.backend

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse

/**
 * The control screen's calls on the backend (stream token, permission of a shared phone, idle limit) and the PLEX
 * stream server on the same address: REST under `/instances/{id}/stream/...` with `Authorization: Bearer <token>`
 * and the room WebSocket `/instances/{id}/rtc/ws?token=`; the admin REST `/admin/instances/{id}/...` takes the
 * injection credentials that the stream token's reply carries.
 */
object StreamRoutes : Routes {
    private const val API = "/clawcloud/api"
    private const val TOKEN_LIFETIME_MS = 3_600_000L

    /** A stream token: good for one phone of one user until [expiresAtMs]. */
    class StreamToken(val token: String, val userId: String, val equipmentId: Int, val instanceCode: String, @Volatile var expiresAtMs: Long)

    /** One phone's stream as the stream server keeps it. */
    class Instance(val code: String) {
        /** Set by stream/start, cleared by stream/stop. */
        @Volatile var streamId: String? = null
        /** The levels of the last stream/start (`streaming_fps_level`, ... as sent). */
        @Volatile var quality: Map<String, String?> = emptyMap()
        /** What the phone's camera and microphone are fed from (`active_mode` of inject-mode). */
        @Volatile var injectMode: String = "real"
        /** The client's virtual publish (its rtc uid and stream id), set by publish-session. */
        @Volatile var publisher: Pair<String, String>? = null
        val starts = AtomicInteger()
        /** Open subscriptions: subscribe_id to the client's offer. */
        val subscriptions = ConcurrentHashMap<String, String>()
        /** The payloads of the room messages that reached the phone, in order. */
        val received = CopyOnWriteArrayList<JsonObject>()
        internal val sockets = CopyOnWriteArrayList<WebSocket>()

        /** Key codes of the keystrokes that reached the phone. */
        val keys: List<Int> get() = received.filter { it.text("touchType") == "keystroke" }.map { it.get("keyCode").asInt }

        /** Texts of the room messages of [touchType] ("input", "clipboard"). */
        fun texts(touchType: String): List<String?> = received.filter { it.text("touchType") == touchType }.map { it.text("text") }

        val connected: Boolean get() = sockets.isNotEmpty()

        /** The phone broadcasts [key] (clipboard, inputState, deviceState) to every client in its room. */
        fun broadcast(key: String, data: Map<String, Any?>) {
            val text = Call.GSON.toJson(mapOf("event" to "roomBroadcast", "payload" to mapOf("key" to key, "data" to data)))
            sockets.forEach { it.send(text) }
        }

        /** Closes every room connection ("going away"), as a server that restarts would. */
        fun dropConnections() {
            sockets.forEach { it.close(1001, "going away") }
            sockets.clear()
        }
    }

    /** The stream server's state, kept in [BackendState.values]. */
    class Stream {
        val tokens = ConcurrentHashMap<String, StreamToken>()
        val instances = ConcurrentHashMap<String, Instance>()
        /** What configure/getStreamIdleTimeout answers. */
        @Volatile var idleTimeoutSeconds: Int = 300
        /** How long a new stream token is good for; the system property `standin.streamTokenSeconds` sets it in the start. */
        @Volatile var tokenLifetimeMs: Long = System.getProperty("standin.streamTokenSeconds")?.toLongOrNull()?.times(1000) ?: TOKEN_LIFETIME_MS
        /** The phones' screen (width to height): their frames and their deviceState; the system property `standin.phoneScreen` (`1280x720`) sets it in the start. */
        @Volatile var phoneScreen: Pair<Int, Int> = System.getProperty("standin.phoneScreen")?.split("x")?.mapNotNull { it.trim().toIntOrNull() }
            ?.takeIf { it.size == 2 }?.let { it[0] to it[1] } ?: (720 to 1280)
        /** The admin credentials (HTTP Basic) the stream token's reply hands on for switching a phone's inject mode. */
        val adminUser = "admin"
        val adminPassword: String = UUID.randomUUID().toString().take(12)

        fun instance(code: String): Instance = instances.computeIfAbsent(code) { Instance(it) }

        fun mint(user: BackendState.User, phone: BackendState.Phone): StreamToken =
            StreamToken(UUID.randomUUID().toString().replace("-", ""), user.userId, phone.equipmentId, phone.padCode,
                System.currentTimeMillis() + tokenLifetimeMs).also { tokens[it.token] = it }

        /** The user's tokens of [instanceCode] stop working (the next request is answered 401, code 40101). */
        fun expireTokens(instanceCode: String) = tokens.values.filter { it.instanceCode == instanceCode }.forEach { it.expiresAtMs = 0 }
    }

    fun stream(state: BackendState): Stream = synchronized(state.values) { state.values.getOrPut("stream") { Stream() } as Stream }

    /** The owner, or the user the phone is granted to now (grant and transfer). */
    private fun BackendState.mayUse(user: BackendState.User, phone: BackendState.Phone) =
        phone.ownerId == user.userId || MineRoutes.grantee(this, phone) == user.userId

    override fun register(router: Router) = with(router) {
        // ---- the app's calls before it connects ----
        post("$API/padmanage/padCoreOption/getSecurityToken") {
            val codes = json.getAsJsonArray("padCodes")?.map { it.asString }.orEmpty()
            val phone = (state.phone(int("equipmentId")) ?: state.phones(user).firstOrNull { it.padCode in codes })
                ?.takeIf { state.mayUse(user, it) } ?: return@post fail(404, "resource not found")
            if (phone.expireAtMs <= System.currentTimeMillis()) return@post fail(1031, "云机已到期，请续费后使用")
            val token = stream(state).mint(user, phone)
            ok(mapOf(
                "token" to token.token, "expires_at" to token.expiresAtMs / 1000, "token_type" to "Bearer",
                "base_url" to "${backend.baseUrl}/api/v1/sdk", "instance_code" to phone.padCode,
                "admin_username" to stream(state).adminUser, "admin_password" to stream(state).adminPassword,
            ))
        }
        get("$API/userEquipment/getEquipmentPermissionsStatus") {
            val phone = state.phone(query("equipmentId")?.toIntOrNull())
            if (phone == null || !state.mayUse(user, phone)) return@get fail(1016, "暂无该云机的使用权限")
            ok()
        }
        get("$API/configure/getStreamIdleTimeout") { ok(mapOf("timeoutSeconds" to stream(state).idleTimeoutSeconds)) }

        // ---- the stream server ----
        post("/instances/{id}/stream/start", auth = false) {
            plex { instance ->
                val levels = listOf("streaming_fps_level", "streaming_bitrate_level", "streaming_resolution_level")
                if (levels.any { str(it).isNullOrBlank() }) return@plex plexFail(422, 42200, "streaming levels required")
                instance.quality = json.keySet().associateWith { str(it) }
                backend.log("stream server: ${instance.code} asks for fps level ${str(levels[0])}, bitrate level ${str(levels[1])}, resolution level ${str(levels[2])}")
                instance.streamId = "screen"
                instance.starts.incrementAndGet()
                plexOk(mapOf("stream_id" to instance.streamId))
            }
        }
        post("/instances/{id}/stream/subscribe", auth = false) {
            plex { instance ->
                val offer = str("sdp")
                if (instance.streamId == null || str("stream_id") != instance.streamId) return@plex plexFail(409, 40900, "stream not started")
                if (offer == null || !offer.contains("m=")) return@plex plexFail(422, 42200, "sdp offer required")
                val id = "sub-${state.nextId()}"
                instance.subscriptions[id] = offer
                plexOk(mapOf("subscribe_id" to id, "answer_sdp" to answer(offer, id, stream(state).phoneScreen)))
            }
        }
        add("DELETE", "/instances/{id}/stream/subscribe/{sid}", auth = false) {
            plex(teardown = true) { instance ->
                if (instance.subscriptions.remove(path("sid")) == null) plexFail(404, 40400, "no such subscription") else plexOk(null)
            }
        }
        post("/instances/{id}/stream/stop", auth = false) {
            plex(teardown = true) { instance ->
                instance.streamId = null
                instance.subscriptions.clear()
                plexOk(null)
            }
        }
        post("/instances/{id}/stream/virtual/publish-session", auth = false) {
            plex { instance ->
                val uid = str("rtc_uid") ?: return@plex plexFail(422, 42200, "rtc_uid required")
                val offer = str("sdp")
                val current = instance.publisher
                // An offer opens the publish (taking it over from another client); none renews the caller's lease.
                val publisher = when {
                    offer != null -> uid to "virtual-${state.nextId()}"
                    current?.first == uid -> current
                    else -> return@plex plexFail(409, 40900, "no virtual publish of $uid")
                }
                instance.publisher = publisher
                if (offer != null) backend.log("stream server: ${instance.code} takes the camera and microphone of $uid (inject mode ${instance.injectMode})")
                plexOk(mapOf(
                    "room_id" to instance.code, "stream_id" to publisher.second, "sfu_url" to backend.baseUrl, "owner_uid" to uid,
                    "owner_epoch" to 1, "lease_ttl_sec" to 30, "answer_sdp" to offer?.let { answer(it, publisher.second) },
                ))
            }
        }
        add("PUT", "/admin/instances/{id}/inject-mode", auth = false) {
            val stream = stream(state)
            if (request.getHeader("Authorization") != okhttp3.Credentials.basic(stream.adminUser, stream.adminPassword)) {
                return@add plexFail(401, 40100, "invalid credentials")
            }
            val mode = str("active_mode") ?: return@add plexFail(422, 42200, "active_mode required")
            stream.instance(path("id")!!).injectMode = mode
            backend.log("stream server: ${path("id")} inject mode $mode")
            plexOk(null)
        }
        add("GET", "/instances/{id}/rtc/ws", auth = false) {
            val token = query("token")
            plexAuth(token) ?: MockResponse().withWebSocketUpgrade(room(stream(state).instance(path("id")!!), stream(state).tokens[token!!]!!))
        }

        // ---- the SDK host ----
        post("/traffic-info/open/traffic/rtcMonitor", auth = false) { ok() }
    }

    /** Runs [handler] for the instance of the path once the bearer token passes (a [teardown] takes it past its expiry); its phone must be on. */
    private fun Call.plex(teardown: Boolean = false, handler: Call.(Instance) -> MockResponse): MockResponse {
        val token = request.getHeader("Authorization")?.removePrefix("Bearer ")?.trim()
        plexAuth(token, teardown)?.let { return it }
        val known = stream(state).tokens[token!!]!!
        val user = state.user(known.userId)
        val phone = state.phone(known.equipmentId)?.takeIf { user != null && state.mayUse(user, it) }
            ?: return plexFail(404, 40400, "instance not found")
        if (phone.status != 1) return plexFail(503, 50300, "instance not running")
        return handler(stream(state).instance(phone.padCode))
    }

    /** Null when [token] is a live token of the path's instance (or an expired one, [expiredOk]), else the 401/403 reply. */
    private fun Call.plexAuth(token: String?, expiredOk: Boolean = false): MockResponse? {
        val known = stream(state).tokens[token ?: ""] ?: return plexFail(401, 40102, "invalid token")
        if (!expiredOk && known.expiresAtMs <= System.currentTimeMillis()) return plexFail(401, 40101, "token expired")
        if (known.instanceCode != path("id")) return plexFail(403, 40300, "token not valid for this instance")
        return null
    }

    private fun plexOk(data: Any?): MockResponse = plexReply(200, mapOf("code" to 0, "message" to "ok", "data" to data))

    private fun Call.plexFail(http: Int, code: Int, message: String): MockResponse {
        backend.log("stream server: $http $code $message")
        return plexReply(http, mapOf("code" to code, "message" to message))
    }

    private fun plexReply(http: Int, body: Map<String, Any?>): MockResponse = MockResponse().setResponseCode(http)
        .setHeader("Content-Type", "application/json; charset=utf-8")
        .setBody(Call.GSON.toJson(body + ("request_id" to UUID.randomUUID().toString())))

    /** The server's answer to [offer]: each media section echoed, sending what the client receives; a phone's [screen] sizes its video. */
    private fun answer(offer: String, id: String, screen: Pair<Int, Int>? = null): String = offer.lines().filter { it.isNotBlank() }.joinToString("\r\n", postfix = "\r\n") {
        when {
            it.startsWith("m=video") && screen != null -> "$it\r\na=framesize:${it.split(" ")[3]} ${screen.first}-${screen.second}"
            it.startsWith("o=") -> "o=- ${id.hashCode().toLong() and 0xffffffffL} 2 IN IP4 127.0.0.1"
            it == "a=recvonly" -> "a=sendonly"
            it == "a=sendonly" -> "a=recvonly"
            it == "a=setup:actpass" -> "a=setup:active"
            else -> it
        }
    }

    /** The room of [instance]: announces the client's uid, then keeps each room message that reaches the phone. */
    private fun Call.room(instance: Instance, token: StreamToken) = object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            instance.sockets += webSocket
            webSocket.send(Call.GSON.toJson(mapOf("event" to "rtc.connected", "uid" to "u${token.userId}-${state.nextId()}")))
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            val envelope = runCatching { JsonParser.parseString(text).asJsonObject }.getOrNull() ?: return
            val payload = envelope.get("payload")
            if (envelope.text("event") != "roomMessage" || payload == null || !payload.isJsonObject) return
            instance.received += payload.asJsonObject
            if (payload.asJsonObject.text("touchType") == "deviceState") stream(state).phoneScreen.let { (w, h) ->
                instance.broadcast("deviceState", mapOf("screen" to mapOf("width" to w, "height" to h)))
            }
            describe(payload.asJsonObject)?.let { backend.log("stream server: ${instance.code} got $it") }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            instance.sockets -= webSocket
            webSocket.close(1000, null)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            instance.sockets -= webSocket
        }
    }

    /** A room message as the log shows it; null for a finger's moves and sensor readings, which come too often. */
    private fun describe(message: JsonObject): String? = when (message.text("touchType")) {
        "keystroke" -> "key ${message.text("keyCode")}"
        "input" -> "text \"${message.text("text")}\""
        "clipboard" -> "clipboard \"${message.text("text")}\""
        "gesture" -> touchActions[message.text("action")]?.let { action ->
            val at = message.getAsJsonArray("coords")?.joinToString(" ") { val c = it.asJsonObject; "(${c.text("x")}, ${c.text("y")})" }
            "touch $action at $at"
        }
        "eventSdk" -> message.text("content")?.takeUnless { it.contains("\"sdkSensor\"") }?.let { "event $it" }
        else -> message.toString().take(200)
    }

    private val touchActions = mapOf("0" to "down", "1" to "up", "3" to "cancel", "5" to "down", "6" to "up")

    private fun JsonObject.text(name: String): String? = get(name)?.takeUnless { it.isJsonNull }?.asString
}
