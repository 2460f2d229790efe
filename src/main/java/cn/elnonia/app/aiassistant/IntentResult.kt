/*
 * Models one structured assistant response that Gson builds from JSON. Every field is nullable and
 * defaults to null, so missing keys never fail parsing, and several keys also accept a camelCase
 * spelling. The getters turn raw strings into enums, choose the first non-blank display text,
 * clean up the step and result lists, and collect task ids from the top-level fields, params or
 * slots. Nothing is cached, so each access recomputes from the stored fields.
 */
package cn.elnonia.app.aiassistant

import com.google.gson.annotations.SerializedName

data class IntentResult(
    @SerializedName("schema_version") val schemaVersion: String? = null,
    @SerializedName("type") val type: String? = null, // reply | need_confirmation | task_result | error
    @SerializedName("intent") val intent: String? = null, // device_restart | device_reset | ...
    @SerializedName("confidence") val confidence: Double? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("summary") val summary: String? = null,
    @SerializedName("device_hint") val deviceHint: String? = null,
    @SerializedName("group_hint") val groupHint: String? = null,
    @SerializedName("params") val params: Map<String, Any>? = null,
    @SerializedName("slots") val slots: Map<String, Any>? = null,
    @SerializedName("reply_to_user", alternate = ["replyToUser"]) val replyToUser: String? = null,
    @SerializedName("confirm_text", alternate = ["confirmText"]) val confirmText: String? = null,
    @SerializedName("cancel_text", alternate = ["cancelText"]) val cancelText: String? = null,
    @SerializedName("risk_level", alternate = ["riskLevel"]) val riskLevel: String? = null,
    @SerializedName("steps") val steps: List<String>? = null,
    @SerializedName("result_items", alternate = ["resultItems"]) val resultItems: List<String>? = null,
    @SerializedName("error_message", alternate = ["errorMessage"]) val errorMessage: String? = null,
    @SerializedName("action_label", alternate = ["actionLabel"]) val actionLabel: String? = null,
    @SerializedName("cancel_label", alternate = ["cancelLabel"]) val cancelLabel: String? = null,
    @SerializedName("status") val status: String? = null,
    @SerializedName("error_code", alternate = ["errorCode"]) val errorCode: String? = null,
    @SerializedName("task_id", alternate = ["taskId"]) val taskId: Long? = null,
    @SerializedName("task_ids", alternate = ["taskIds"]) val taskIds: List<Long>? = null
) {
    enum class Intent(val value: String) {
        DEVICE_RESTART("device_restart"),
        DEVICE_RESET("device_reset"),
        APP_INSTALL("app_install"),
        APP_UNINSTALL("app_uninstall"),
        DEVICE_RENAME("device_rename"),
        RESOLUTION_CHANGE("resolution_change"),
        PROXY_SET("proxy_set"),
        FILE_UPLOAD("file_upload"),
        BATCH_OP("batch_op"),
        APPROVAL("approval"),
        OPEN_WORKSHOP("open_workshop"),
        CHITCHAT("chitchat"),
        UNKNOWN("unknown");

        companion object {
            /**
             * Matches the exact value string, so null, "DEVICE_RESTART" or any unlisted value
             * becomes UNKNOWN instead of throwing as valueOf would.
             */
            fun from(s: String?): Intent = values().firstOrNull { it.value == s } ?: UNKNOWN
        }
    }

    enum class ReplyType(val value: String) {
        REPLY("reply"),
        NEED_CONFIRMATION("need_confirmation"),
        TASK_RESULT("task_result"),
        ERROR("error"),
        UNKNOWN("unknown");

        companion object {
            /**
             * Same lookup as Intent.from: "task_result" gives TASK_RESULT, while null or an
             * unlisted string such as "TASK_RESULT" gives UNKNOWN.
             */
            fun from(s: String?): ReplyType = values().firstOrNull { it.value == s } ?: UNKNOWN
        }
    }

    val intentEnum: Intent get() = Intent.from(intent)
    val replyType: ReplyType get() = ReplyType.from(type)

    val isDeviceControlIntent: Boolean
        get() = intentEnum !in listOf(Intent.APPROVAL, Intent.OPEN_WORKSHOP, Intent.CHITCHAT, Intent.UNKNOWN)

    val isHintEmpty: Boolean
        get() = deviceHint.isNullOrBlank() && groupHint.isNullOrBlank()

    val normalizedSteps: List<String>
        get() = steps.orEmpty().filter { it.isNotBlank() }

    val normalizedResultItems: List<String>
        get() = resultItems.orEmpty().filter { it.isNotBlank() }

    val primaryText: String?
        get() = replyToUser?.takeIf { it.isNotBlank() }
            ?: summary?.takeIf { it.isNotBlank() }
            ?: title?.takeIf { it.isNotBlank() }

    val resolvedTaskIds: List<Long>
        get() = taskIds?.takeIf { it.isNotEmpty() }
            ?: extractLongList(params, "task_ids")?.takeIf { it.isNotEmpty() }
            ?: extractLongList(params, "taskIds")?.takeIf { it.isNotEmpty() }
            ?: extractLongList(slots, "task_ids")?.takeIf { it.isNotEmpty() }
            ?: extractLongList(slots, "taskIds")?.takeIf { it.isNotEmpty() }
            ?: listOfNotNull(
                taskId
                    ?: extractLong(params, "task_id")
                    ?: extractLong(params, "taskId")
                    ?: extractLong(slots, "task_id")
                    ?: extractLong(slots, "taskId")
            )

    val displayErrorText: String?
        get() = errorMessage?.takeIf { it.isNotBlank() }
            ?: replyToUser?.takeIf { it.isNotBlank() }
            ?: summary?.takeIf { it.isNotBlank() }

    val isProtocolParseFailure: Boolean
        get() = errorCode == "PROTOCOL_PARSE_FAILED"

    val isProtocolFallbackReply: Boolean
        get() = errorCode == "PROTOCOL_PARSE_FALLBACK"

    // Gson reads JSON numbers inside Map<String, Any> as Double; digit strings are accepted too.
    private fun extractLong(map: Map<String, Any>?, key: String): Long? = toLong(map?.get(key))

    private fun extractLongList(map: Map<String, Any>?, key: String): List<Long>? =
        (map?.get(key) as? List<*>)?.mapNotNull(::toLong)

    private fun toLong(value: Any?): Long? = when (value) {
        is Number -> value.toLong()
        is String -> value.trim().toLongOrNull()
        else -> null
    }
}
