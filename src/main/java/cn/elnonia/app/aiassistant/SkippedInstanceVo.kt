/*
 * Describes one instance left out of a run and why; Gson accepts snake_case or camelCase keys for
 * its ID and reason code.
 */
package cn.elnonia.app.aiassistant

import com.google.gson.annotations.SerializedName

data class SkippedInstanceVo(
    @SerializedName(value = "instance_id", alternate = ["instanceId"]) val instanceId: String? = null,
    @SerializedName(value = "reason_code", alternate = ["reasonCode"]) val reasonCode: String? = null,
    @SerializedName("message") val message: String? = null
)
