/*
 * Parses JSON text into a Gson tree under size, depth, count and duplicate-key limits, then turns
 * that tree into run, status, event, confirmation and business-result values. Callers pass the
 * output of parse to run, status, events or businessResult. Those use the small accessors obj,
 * string, long, bool and field, and run every rule through protocol. Numbers stay as their wire
 * text inside WireNumber, so long checks the exact digits rather than a converted value.
 */
package cn.elnonia.app.aiassistant.runtimev2

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.Strictness
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import java.io.StringReader
import java.math.BigDecimal
import java.util.Collections

object RuntimeJson {
    fun parse(raw: String): JsonElement {
        try {
            // The cap counts UTF-8 bytes, not chars. For example, 400,000 three-byte characters
            // make 1,200,000 bytes and are rejected, although raw.length is only 400,000.
            protocol(raw.toByteArray(Charsets.UTF_8).size <= 1024 * 1024)
            JsonReader(StringReader(raw)).use { reader ->
                reader.strictness = Strictness.STRICT
                return read(reader, 0).also {
                    // The top-level value must be followed by end of input, so text like "{} {}"
                    // fails.
                    protocol(reader.peek() == JsonToken.END_DOCUMENT)
                }
            }
        } catch (_: RuntimeProtocolException) {
            // Every failure ends as a new RuntimeProtocolException with no cause: a protocol
            // failure, a malformed-input error from the reader, or any other exception.
            throw RuntimeProtocolException()
        } catch (_: Exception) {
            throw RuntimeProtocolException()
        }
    }

    /**
     * Recursive descent over the reader's tokens. depth is 0 for the top value and grows by one
     * per container, so values nested more than 24 levels deep fail.
     */
    private fun read(reader: JsonReader, depth: Int): JsonElement {
        protocol(depth <= 24)
        return when (reader.peek()) {
            JsonToken.BEGIN_OBJECT -> JsonObject().also { output ->
                reader.beginObject()
                val keys = HashSet<String>()
                while (reader.hasNext()) {
                    val key = reader.nextName()
                    // The size check runs before add, so an object may hold at most 10000 keys.
                    // keys.add returns false for a repeated name, which rejects duplicate keys.
                    protocol(keys.size < 10000 && keys.add(key) && validUnicode(key))
                    output.add(key, read(reader, depth + 1))
                }
                reader.endObject()
            }
            JsonToken.BEGIN_ARRAY -> JsonArray().also { output ->
                reader.beginArray()
                while (reader.hasNext()) {
                    // As with objects, an array may hold at most 10000 elements.
                    protocol(output.size() < 10000)
                    output.add(read(reader, depth + 1))
                }
                reader.endArray()
            }
            JsonToken.STRING -> JsonPrimitive(reader.nextString().also { protocol(validUnicode(it)) })
            // nextString returns the number's literal text unchanged, so no precision is lost
            // before long or WireNumber reads it.
            JsonToken.NUMBER -> JsonPrimitive(WireNumber(reader.nextString()))
            JsonToken.BOOLEAN -> JsonPrimitive(reader.nextBoolean())
            // Any other token, such as a name or an end token, cannot begin a value here.
            JsonToken.NULL -> reader.nextNull().let { JsonNull.INSTANCE }
            else -> throw RuntimeProtocolException()
        }
    }

    fun obj(value: JsonElement): JsonObject {
        protocol(value.isJsonObject)
        return value.asJsonObject
    }

    fun string(value: JsonElement): String {
        protocol(value.isJsonPrimitive && value.asJsonPrimitive.isString)
        return value.asString
    }

    /**
     * Gson gives asString for a number primitive as WireNumber's raw text. The regex allows only
     * canonical non-negative integers, so "-1", "007", "1.0" and "1e3" all fail.
     */
    fun long(value: JsonElement, minimum: Long = 0): Long {
        val primitive = value.isJsonPrimitive && value.asJsonPrimitive.isNumber
        protocol(primitive)
        val raw = value.asString
        protocol(raw.matches(Regex("0|[1-9][0-9]*")))
        // Digits above Long.MAX_VALUE, such as 9223372036854775808, pass the regex but fail here.
        val long = raw.toLongOrNull() ?: throw RuntimeProtocolException()
        protocol(long >= minimum)
        return long
    }

    fun bool(value: JsonElement): Boolean {
        protocol(value.isJsonPrimitive && value.asJsonPrimitive.isBoolean)
        return value.asBoolean
    }

    /**
     * Fails only when the key is absent. An explicit JSON null comes back as JsonNull.
     */
    fun field(value: JsonObject, name: String): JsonElement =
        value[name] ?: throw RuntimeProtocolException()

    private fun str(value: JsonObject, name: String): String = string(field(value, name))
    private fun id(value: JsonObject, name: String): String = runtimeId(str(value, name))
    /**
     * nullableId needs the key present but accepts null. optionalString below also accepts a
     * missing key.
     */
    private fun nullableId(value: JsonObject, name: String): String? =
        field(value, name).let { if (it.isJsonNull) null else runtimeId(string(it)) }
    private fun optionalString(value: JsonObject, name: String): String? =
        value[name]?.let { if (it.isJsonNull) null else string(it) }
    /**
     * An unknown enum name makes enumValueOf throw, and that is turned into a protocol failure.
     */
    private inline fun <reified T: Enum<T>> enumValue(value: String): T =
        try { enumValueOf<T>(value) } catch (_: Exception) { throw RuntimeProtocolException() }

    fun run(tree: JsonElement): RuntimeRun {
        val o = obj(tree)
        protocol(str(o, "engine") == "temporal")
        val message = optionalString(o, "message")
        message?.let {
            // A message must not be blank and may have at most 12000 UTF-16 chars.
            protocol(it.isNotBlank() && it.length <= 12000)
        }
        val workshopTrialId = optionalString(o, "workshop_trial_id")?.let(::runtimeId)
        // Arguments are positional and must follow the RuntimeRun constructor order. sequence may
        // be 0, while both timestamps must be at least 1.
        return RuntimeRun(
            id(o, "run_id"),
            enumValue(str(o, "admission")),
            enumValue(str(o, "state")),
            nullableId(o, "task_id"),
            long(field(o, "sequence")),
            bool(field(o, "cancel_requested")),
            nullableId(o, "code"),
            long(field(o, "created_ms"), 1),
            long(field(o, "updated_ms"), 1),
            nullableId(o, "source_run_id"),
            message,
            workshopTrialId
        )
    }

    fun status(tree: JsonElement): RuntimeStatus {
        val o = obj(tree)
        return RuntimeStatus(run(field(o, "run")), bool(field(o, "refreshed")), nullableId(o, "sync_code"))
    }

    fun events(tree: JsonElement): RuntimeEvents {
        val o = obj(tree)
        val array = field(o, "events")
        // A missing events field fails in field, and a null or non-array value fails here. At most
        // 200 events are allowed.
        protocol(array.isJsonArray && array.asJsonArray.size() <= 200)
        val events = array.asJsonArray.map { element ->
            val item = obj(element)
            protocol(str(item, "protocol_version") == "longxia.event.v1")
            val state = enumValue<RuntimeState>(str(item, "state"))
            // ADMISSION_PENDING is a valid enum value but is never accepted inside an event.
            protocol(state != RuntimeState.ADMISSION_PENDING)
            val epoch = field(item, "execution_epoch")
            // The epoch field must be present and is either null or at least 1.
            val executionEpoch = if (epoch.isJsonNull) null else long(epoch, 1)
            val evidence = field(item, "evidence")
            protocol(evidence.isJsonArray && evidence.asJsonArray.size() <= 8)
            RuntimeEvent(
                id(item, "event_id"), id(item, "task_id"), long(field(item, "sequence"), 1),
                state, nullableId(item, "instance_id"), nullableId(item, "operation_id"),
                executionEpoch,
                long(field(item, "observed_ms"), 1),
                evidence.asJsonArray.map { runtimeId(string(it)) },
                nullableId(item, "code"),
                item["result"]?.takeUnless { it.isJsonNull }?.let(::businessResult),
                item["confirmation"]?.takeUnless { it.isJsonNull }?.let(::confirmation)
            ).also {
                // An attached result must carry the event's own operation id. A result on an event
                // whose operation id is null fails, because result ids are non-null.
                protocol(it.result == null || it.operationId == it.result.operationId)
            }
        }
        return RuntimeEvents(
            id(o, "run_id"), nullableId(o, "task_id"), events,
            long(field(o, "next_sequence")), bool(field(o, "confirmed")), nullableId(o, "sync_code")
        )
    }

    private fun confirmation(tree: JsonElement): RuntimeConfirmation {
        val o = obj(tree)
        // The key set must be exactly the four required names, or those four plus targets. The
        // byte limit measures Gson's compact re-serialization, not the original text.
        protocol((o.keySet() == setOf(
            "challenge_sha256", "summary", "tool_code", "expires_ms"
        ) || o.keySet() == setOf(
            "challenge_sha256", "summary", "tool_code", "expires_ms", "targets"
        )) && o.toString().toByteArray(Charsets.UTF_8).size <= 16384)
        val challenge = str(o, "challenge_sha256")
        // Exactly 64 lowercase hex digits, the length of a hex SHA-256 digest.
        protocol(challenge.matches(Regex("[0-9a-f]{64}")))
        val summary = str(o, "summary")
        protocol(
            validUnicode(summary) && summary.isNotEmpty() &&
                summary.codePointCount(0, summary.length) <= 500
        )
        val targetsValue = o["targets"]
        // A missing targets key gives an empty list, while targets set to null fails the array
        // check.
        val targets = if (targetsValue == null) {
            emptyList()
        } else {
            protocol(targetsValue.isJsonArray && targetsValue.asJsonArray.size() <= 32)
            targetsValue.asJsonArray.map { element ->
                val target = obj(element)
                protocol(target.keySet() == setOf("title", "detail"))
                val title = str(target, "title")
                val detail = str(target, "detail")
                protocol(
                    validUnicode(title) && title.isNotEmpty() &&
                        title.codePointCount(0, title.length) <= 160
                )
                // Unlike the title, the detail may be empty.
                protocol(validUnicode(detail) && detail.codePointCount(0, detail.length) <= 512)
                RuntimeBusinessResultRow(title, detail)
            }
        }
        return RuntimeConfirmation(
            challenge, summary, id(o, "tool_code"),
            long(field(o, "expires_ms"), 1), targets
        )
    }

    fun businessResult(tree: JsonElement): RuntimeBusinessResult {
        val o = obj(tree)
        val allowed = setOf("kind", "operation_id", "receipt_sha256", "summary", "rows", "total", "truncated")
        // Removing the two optional keys must leave exactly the seven allowed names. All seven are
        // therefore required and no other key is allowed.
        protocol((o.keySet() - setOf("product_action", "media")) == allowed &&
            str(o, "kind") == "business" &&
            o.toString().toByteArray(Charsets.UTF_8).size <= 16384)
        val rowsValue = field(o, "rows")
        protocol(rowsValue.isJsonArray && rowsValue.asJsonArray.size() <= 32)
        val rows = rowsValue.asJsonArray.map { element ->
            val row = obj(element)
            protocol(row.keySet() == setOf("title", "detail"))
            RuntimeBusinessResultRow(
                businessResultText(row, "title", 160),
                businessResultText(row, "detail", 512, allowEmpty = true)
            )
        }
        val receiptDigest = str(o, "receipt_sha256")
        protocol(receiptDigest.matches(Regex("[0-9a-f]{64}")))
        val total = long(field(o, "total"))
        // For example, 3 rows with total 10 pass, and 3 rows with total 2 fail.
        protocol(total >= rows.size)
        val productAction =
            if (o.has("product_action")) {
                str(o, "product_action").also {
                    // A present product_action must be one of the two listed values. A null value
                    // fails in str.
                    protocol(it in setOf("proxy_import", "proxy_export"))
                }
            } else null
        val media =
            if (o.has("media")) {
                field(o, "media").let { value ->
                    protocol(value.isJsonArray && value.asJsonArray.size() <= 32)
                    value.asJsonArray.map(RuntimeTaskMediaJson::ref).also {
                        // Each media id may appear once: two refs with the same mediaId fail.
                        protocol(it.map { ref -> ref.mediaId }.distinct().size == it.size)
                    }
                }
            } else emptyList()
        // Both lists are wrapped read-only before they leave the parser.
        return RuntimeBusinessResult(
            id(o, "operation_id"),
            receiptDigest,
            businessResultText(o, "summary", 500),
            Collections.unmodifiableList(rows),
            total,
            bool(field(o, "truncated")),
            productAction,
            Collections.unmodifiableList(media)
        )
    }

    /**
     * Shared text rule: valid Unicode, at most maxCodePoints code points, and non-empty unless
     * allowEmpty is set.
     */
    private fun businessResultText(
        obj: JsonObject,
        key: String,
        maxCodePoints: Int,
        allowEmpty: Boolean = false
    ): String =
        str(obj, key).also {
            protocol(
                validUnicode(it) &&
                    it.codePointCount(0, it.length) <= maxCodePoints &&
                    (allowEmpty || it.isNotEmpty())
            )
        }

    /** Number that keeps the raw wire text of a JSON number. */
    private class WireNumber(private val raw: String) : Number() {
        /**
         * toByte and toShort go through BigDecimal's narrowing, which drops the fraction and keeps
         * only the low bits of large values.
         */
        override fun toByte(): Byte = BigDecimal(raw).toByte()
        override fun toDouble(): Double = raw.toDouble()
        override fun toFloat(): Float = raw.toFloat()
        /**
         * intValueExact and longValueExact throw ArithmeticException when the text has a
         * fractional part or is out of range.
         */
        override fun toInt(): Int = BigDecimal(raw).intValueExact()
        override fun toLong(): Long = BigDecimal(raw).longValueExact()
        override fun toShort(): Short = BigDecimal(raw).toShort()
        override fun toString(): String = raw
    }
}
