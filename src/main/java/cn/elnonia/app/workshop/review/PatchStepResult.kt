/*
 * Holds a workflow id and version parsed by Gson; the version also accepts the key "version".
 */
package cn.elnonia.app.workshop.review

import com.google.gson.annotations.SerializedName

data class PatchStepResult(
    @SerializedName("workflow_id") val workflowId: Long,
    @SerializedName(value = "new_version", alternate = ["version"]) val version: Int,
)
