/*
 * Completes a suspended OkHttp request by turning its response into parsed JSON or an exception.
 * The callback checks the status code, encoding, content type and size, reads the body under a
 * byte cap, decodes it as strict UTF-8 and parses it with RuntimeJson. Only a
 * RuntimeRequestRejected reaches the caller unchanged; every other failure becomes
 * RuntimeUnconfirmed. On both the failure and the response path, releaseExtra runs in a finally
 * block with the capacity semaphore and released flag.
 */
package cn.elnonia.app.aiassistant.runtimev2

import com.google.gson.JsonElement

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.charset.CodingErrorAction
import java.util.concurrent.Semaphore
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.CancellableContinuation

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * The boolean flags select the request kind: usage, feedback and exact200 demand status 200, while
 * media, usage, feedback and workshop lower the body cap.
 */
class RuntimeV2ClientRequestCallback(
    private val continuation: CancellableContinuation<JsonElement>,
    private val capacity: Semaphore,
    private val released: AtomicBoolean,
    private val client: RuntimeV2Client,
    private val usage: Boolean,
    private val feedback: Boolean,
    private val exact200: Boolean,
    private val media: Boolean,
    private val workshop: Boolean
) : Callback {
    /**
     * A transport failure never surfaces as the IOException itself; the caller sees
     * RuntimeUnconfirmed.
     */
    override fun onFailure(call: Call, error: IOException) {
        try {
            if (continuation.isActive) continuation.resumeWithException(RuntimeUnconfirmed())
        } finally {
            RuntimeV2Client.releaseExtra(capacity, released)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            try {
                val data = response.use { accepted ->
                    client.authenticated()
                    val accepted200 = accepted.code == 200
                    // Status 202 is accepted only when none of usage, feedback or exact200 is set,
                    // so a 202 on a usage request throws RuntimeRequestRejected(202). Any other
                    // non-200 code is rejected for every kind.
                    if (!accepted200 && (usage || feedback || exact200 || accepted.code != 202)) {
                        throw RuntimeRequestRejected(accepted.code)
                    }
                    // A missing Content-Encoding header counts as identity, and the
                    // case-insensitive compare makes any other encoding fail.
                    protocol(accepted.header("Content-Encoding", "identity").equals("identity", true))
                    val body = accepted.body ?: throw RuntimeProtocolException()
                    val type = body.contentType()
                    protocol(
                        type != null &&
                            type.type == "application" &&
                            type.subtype == "json" &&
                            type.charset(Charsets.UTF_8) == Charsets.UTF_8
                    )
                    // Response size cap depends on the kind of request.
                    val maxBytes = when {
                        media -> 393216
                        usage || feedback || workshop -> 65536
                        else -> 1048576
                    }
                    // OkHttp reports -1 for an unknown length, which passes this check, so the
                    // read loop below enforces the same cap.
                    protocol(body.contentLength() <= maxBytes)
                    val bytes = ByteArrayOutputStream()
                    val buffer = ByteArray(8192)
                    var total = 0
                    body.byteStream().use { stream ->
                        while (true) {
                            val read = stream.read(buffer)
                            if (read < 0) break
                            // Comparing against maxBytes - read keeps total from overflowing. For
                            // example, with a 65536 cap, total 65000 and read 8192 give 65000 <=
                            // 57344, which fails.
                            protocol(total <= maxBytes - read)
                            bytes.write(buffer, 0, read)
                            total += read
                        }
                    }
                    // REPORT makes invalid UTF-8 throw instead of being replaced, and that error
                    // becomes RuntimeUnconfirmed below.
                    val text = Charsets.UTF_8.newDecoder()
                        .onMalformedInput(CodingErrorAction.REPORT)
                        .onUnmappableCharacter(CodingErrorAction.REPORT)
                        .decode(ByteBuffer.wrap(bytes.toByteArray()))
                        .toString()
                    client.authenticated()
                    RuntimeJson.parse(text)
                }
                if (continuation.isActive) continuation.resume(data)
            } catch (error: Exception) {
                // The isActive check skips resuming a continuation that is already cancelled or
                // completed.
                if (continuation.isActive) {
                    continuation.resumeWithException(
                        if (error is RuntimeRequestRejected) error else RuntimeUnconfirmed()
                    )
                }
            }
        } finally {
            RuntimeV2Client.releaseExtra(capacity, released)
        }
    }
}
