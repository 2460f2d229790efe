/*
 * Gson-mapped pair of workflow id and version.
 */
package cn.elnonia.app.workshop.review

import com.google.gson.annotations.SerializedName

data class SaveWorkflowResult(
    @SerializedName("workflow_id") val workflowId: Long,
    @SerializedName("version") val version: Int,
)
