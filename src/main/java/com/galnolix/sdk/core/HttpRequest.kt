/*
 * Turns a RequestApi object into an OkHttp request by reading its fields through reflection, sends
 * it asynchronously with retries, and hands the reply to a listener on the main thread. A caller
 * sets the api, may set a tag, and then calls request or enqueue. execute builds the request and
 * registers the call under its tag in a process-wide map so that cancel can find it; enqueue
 * retries IO failures with clones of the call. Replies are parsed by Gson into the listener's type
 * argument, and any callback is dropped once a LifecycleOwner owner is destroyed.
 */
package com.galnolix.sdk.core

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.belbelio.armcloudsdk.net.HttpData
import com.galnolix.sdk.http.BodyTypes
import com.galnolix.sdk.http.HeaderField
import com.galnolix.sdk.http.HttpConfig
import com.galnolix.sdk.http.RequestApi
import com.galnolix.sdk.http.RequestClient
import com.galnolix.sdk.http.RequestServer
import com.google.gson.Gson
import com.google.gson.JsonParser
import java.io.File
import java.io.IOException
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/** Result of an SDK request, parsed by Gson into T; called on the main thread. */
interface OnHttpListener<T> {
    fun onHttpSuccess(result: T?)

    fun onHttpFail(throwable: Throwable?)
}

typealias HttpResultListener<T> = OnHttpListener<T>

/**
 * An SDK request on the open API: the [RequestApi] object's fields are its parameters (fields
 * marked [HeaderField] go to the headers), sent to `host + api` as JSON or as a form
 * ([RequestServer.getBodyType]). [owner] may be a LifecycleOwner: once it is destroyed the answer is
 * dropped.
 */
open class HttpRequest(private val owner: Any? = null) {
    protected open val method: String = "POST"
    private var api: RequestApi? = null
    var tag: String? = null

    fun api(api: RequestApi): HttpRequest {
        this.api = api
        return this
    }

    /** Same as [api]. */
    fun send(api: RequestApi): HttpRequest = api(api)

    fun <T> enqueue(listener: OnHttpListener<T>) = request(listener)

    fun <T> request(listener: OnHttpListener<T>) {
        // The target type is read from the listener's class at runtime; when no OnHttpListener<T>
        // type argument is found there, the body is parsed as HttpData.
        val type = listenerType(listener)
        // Parsing runs inside onBody, so a Gson error, or an exception thrown by onHttpSuccess
        // itself, is caught in onResponse and reaches onHttpFail.
        execute({ body -> listener.onHttpSuccess(gson.fromJson<T>(body, type)) }, listener::onHttpFail)
    }

    /** Older callback form: code and message of the `{code, msg, data}` reply, then its data. */
    fun <T> request(callback: com.galnolix.sdk.internal.OnRequestCallBack<T>) {
        // T is taken only from the first interface the callback's class implements directly; if it
        // is not parameterized, data is parsed as Any.
        val dataType = (callback.javaClass.genericInterfaces.firstOrNull() as? ParameterizedType)?.actualTypeArguments?.get(0)
            ?: Any::class.java
        execute({ body ->
            val reply = JsonParser.parseString(body).asJsonObject
            callback.getCode(reply.get("code")?.takeIf { !it.isJsonNull }?.asString)
            callback.getMsg(reply.get("msg")?.takeIf { !it.isJsonNull }?.asString)
            // A missing or JSON-null data gives onCall(null); when T is String and data is an
            // object or array, its raw JSON text is passed instead of being parsed.
            val data = reply.get("data")
            @Suppress("UNCHECKED_CAST")
            callback.onCall(if (data == null || data.isJsonNull) null else if (dataType == String::class.java && !data.isJsonPrimitive) data.toString() as T else gson.fromJson<T>(data, dataType))
        }, { t -> callback.getMsg(t?.message) })
    }

    private fun execute(onBody: (String) -> Unit, onFail: (Throwable?) -> Unit) {
        // A missing api, or a URL that does not parse, is reported through onFail on the main
        // thread instead of being thrown to the caller.
        val request = try {
            buildRequest(checkNotNull(api) { "api(...) not set" })
        } catch (t: Throwable) {
            post { onFail(t) }
            return
        }
        // An api that implements RequestClient brings its own client; all others use the shared
        // one from HttpConfig.
        val client = (api as? RequestClient)?.getOkHttpClient() ?: HttpConfig.getInstance().client
        val call = client.newCall(request)
        val key = tag
        // A later request with the same tag replaces the earlier entry, so cancel(tag) reaches
        // only the latest call.
        if (key != null) running[key] = call
        enqueue(call, HttpConfig.getInstance().retryCount, {
            if (key != null) running.remove(key)
            onBody(it)
        }, {
            if (key != null) running.remove(key)
            onFail(it)
        })
    }

    private fun enqueue(call: Call, retriesLeft: Int, onBody: (String) -> Unit, onFail: (Throwable?) -> Unit) {
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // The tag is looked up by the identity of the failed call, because each retry is a
                // new clone.
                val key = running.entries.firstOrNull { it.value === call }?.key
                val next = call.clone()
                // replace swaps in the clone only while the tag still maps to the failed call, so
                // a cancel(tag) in between stops the retries; with retryCount 2, a request is
                // tried at most three times.
                if (retriesLeft > 0 && !call.isCanceled() && (key == null || running.replace(key, call, next))) enqueue(next, retriesLeft - 1, onBody, onFail)
                else post { onFail(e) }
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response even on the early return for a non-2xx status.
                val body = response.use { r ->
                    val text = r.body?.string().orEmpty()
                    if (!r.isSuccessful) {
                        // A non-2xx reply fails with its status, path and the first 200 characters
                        // of its body.
                        post { onFail(IOException("HTTP ${r.code} ${pathOf(call)}: ${text.take(200)}")) }
                        return
                    }
                    text
                }
                post { runCatching { onBody(body) }.onFailure(onFail) }
            }
        })
    }

    private fun pathOf(call: Call) = call.request().url.encodedPath

    private fun buildRequest(api: RequestApi): Request {
        val server = api as? RequestServer
        val url = (server?.getHost().orEmpty().trimEnd('/') + "/" + api.getApi().trimStart('/')).toHttpUrl()
        val builder = Request.Builder()
        // Shared headers are applied first, so a HeaderField with the same name replaces them.
        HttpConfig.getInstance().headers.forEach { (k, v) -> builder.header(k, v) }
        val params = LinkedHashMap<String, Any>()
        var type: Class<*>? = api.javaClass
        // Walks up the superclasses; putIfAbsent keeps a subclass's value over a superclass field
        // of the same name, and null fields are left out.
        while (type != null && type != Any::class.java) {
            for (field in type.declaredFields) {
                if (Modifier.isStatic(field.modifiers) || Modifier.isTransient(field.modifiers) || field.isSynthetic) continue
                field.isAccessible = true
                val value = field.get(api) ?: continue
                if (field.isAnnotationPresent(HeaderField::class.java)) builder.header(field.name, value.toString())
                else params.putIfAbsent(field.name, value)
            }
            type = type.superclass
        }
        // GET sends every non-header field as a query parameter, using toString, with no body.
        if (method == "GET") {
            val query = url.newBuilder()
            params.forEach { (k, v) -> query.addQueryParameter(k, v.toString()) }
            return builder.url(query.build()).get().build()
        }
        val body: RequestBody = when {
            // A single File field turns the whole body into multipart, even for a JSON api; each
            // file goes as an octet-stream part under its file name.
            params.values.any { it is File } -> MultipartBody.Builder().setType(MultipartBody.FORM).apply {
                params.forEach { (k, v) ->
                    if (v is File) addFormDataPart(k, v.name, v.asRequestBody("application/octet-stream".toMediaType()))
                    else addFormDataPart(k, v.toString())
                }
            }.build()
            server?.getBodyType() == BodyTypes.FORM -> FormBody.Builder().apply { params.forEach { (k, v) -> add(k, v.toString()) } }.build()
            else -> gson.toJson(params).toRequestBody("application/json; charset=utf-8".toMediaType())
        }
        return builder.url(url).method(method, body).build()
    }

    // Callbacks run on the main looper; if owner is a LifecycleOwner already DESTROYED at that
    // moment, the block is dropped, while a null or non-lifecycle owner always gets it.
    private fun post(block: () -> Unit) {
        main.post {
            val lifecycle = (owner as? LifecycleOwner)?.lifecycle
            if (lifecycle == null || lifecycle.currentState != Lifecycle.State.DESTROYED) block()
        }
    }

    companion object {
        private val gson = Gson()
        private val main = Handler(Looper.getMainLooper())
        private val running = java.util.concurrent.ConcurrentHashMap<String, Call>()

        /** Cancels the running request that was given [tag]. */
        fun cancel(tag: String) {
            running.remove(tag)?.cancel()
        }

        /** The T of the listener's OnHttpListener<T>; HttpData<Any> when it cannot be read. */
        private fun listenerType(listener: Any): Type {
            // Searches the class and its superclasses for a directly implemented
            // OnHttpListener<T>; one inherited through another interface is not found.
            var type: Class<*>? = listener.javaClass
            while (type != null) {
                for (i in type.genericInterfaces) {
                    if (i is ParameterizedType && i.rawType == OnHttpListener::class.java) return i.actualTypeArguments[0]
                }
                type = type.superclass
            }
            return HttpData::class.java
        }
    }
}

class HttpGetRequest(owner: Any? = null) : HttpRequest(owner) {
    override val method: String = "GET"
}

class HttpPostRequest(owner: Any? = null) : HttpRequest(owner)
