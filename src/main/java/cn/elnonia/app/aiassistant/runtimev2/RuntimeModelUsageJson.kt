/*
 * Turns model-usage page JSON into a RuntimeUsagePage through protocol checks on the JSON's shape.
 * The top object, each item and each cursor must have exactly the listed keys. Items are mapped in
 * order, and each item's started_at and call_id are reused as its cursor, so items and next_cursor
 * share one validation path.
 */
package cn.elnonia.app.aiassistant.runtimev2

import cn.elnonia.app.aiassistant.runtimev2.RuntimeJson.field
import cn.elnonia.app.aiassistant.runtimev2.RuntimeJson.long
import cn.elnonia.app.aiassistant.runtimev2.RuntimeJson.obj
import cn.elnonia.app.aiassistant.runtimev2.RuntimeJson.string
import com.google.gson.JsonElement
import com.google.gson.JsonObject

internal object RuntimeModelUsageJson {
  fun parse(raw: JsonElement): RuntimeUsagePage {
    fun cursor(raw: JsonElement): RuntimeUsageCursor {
      val obj = obj(raw)
      // Exactly these two keys are allowed; a missing or extra key fails the check.
      protocol(obj.keySet() == setOf("started_at", "call_id"))
      return RuntimeUsageCursor(
        startedAt = string(field(obj, "started_at")),
        callId = string(field(obj, "call_id")),
      )
    }

    fun number(call: JsonObject, key: String): Long? {
      val element = field(call, key)
      // A JSON null token count maps to null instead of a number.
      return if (element.isJsonNull) null else long(element, 1L)
    }

    val obj = obj(raw)
    protocol(obj.keySet() == setOf(
      "protocol_version", "lookback_days", "checked_ms", "items", "next_cursor",
    ) && string(field(obj, "protocol_version")) == "longxia.model-usage-page.v1")
    val items = field(obj, "items")
    // At most 20 items per page. Because && short-circuits, a value that is not an array fails
    // here before asJsonArray runs.
    protocol(items.isJsonArray && items.asJsonArray.size() <= 20)
    val nextCursor = field(obj, "next_cursor")
    val lookback = long(field(obj, "lookback_days"), 1L)
    // The cap of 31 keeps the toInt conversion below lossless.
    protocol(lookback <= 31)
    return RuntimeUsagePage(
      days = lookback.toInt(),
      checkedMs = long(field(obj, "checked_ms"), 1L),
      items = items.asJsonArray.map { calls ->
        val call = obj(calls)
        protocol(call.keySet() == setOf(
          "started_at", "call_id", "profile", "status", "completed_at",
          "usage_state", "input_tokens", "output_tokens", "total_tokens",
        ))
        RuntimeUsageCall(
          position = cursor(JsonObject().apply {
            add("started_at", field(call, "started_at"))
            add("call_id", field(call, "call_id"))
          }),
          profile = string(field(call, "profile")),
          status = string(field(call, "status")),
          completedAt = field(call, "completed_at").takeIf { !it.isJsonNull }?.let(::string),
          usageState = string(field(call, "usage_state")),
          inputTokens = number(call, "input_tokens"),
          outputTokens = number(call, "output_tokens"),
          totalTokens = number(call, "total_tokens"),
        )
      },
      nextCursor = nextCursor.takeIf { !it.isJsonNull }?.let(::cursor),
    )
  }
}
